/*
 * Stand-in for com.unity3d.mediation.errors.SdkInitializationError of the Unity Mediation SDK.
 * This is a stand-in: the stand-in initialisation never fails, so no value is ever handed out.
 */
package com.unity3d.mediation.errors;

public enum SdkInitializationError {
}
