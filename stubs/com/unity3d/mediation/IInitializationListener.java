/*
 * Stand-in for com.unity3d.mediation.IInitializationListener of the Unity Mediation SDK.
 * This is a stand-in: UnityMediation.initialize always reports completion.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.SdkInitializationError;

public interface IInitializationListener {

    void onInitializationComplete();

    void onInitializationFailed(SdkInitializationError errorCode, String msg);
}
