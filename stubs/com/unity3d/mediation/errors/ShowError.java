/*
 * Stand-in for com.unity3d.mediation.errors.ShowError of the Unity Mediation SDK.
 * This is a stand-in: every show fails with AD_NOT_LOADED.
 */
package com.unity3d.mediation.errors;

public enum ShowError {
    AD_NOT_LOADED
}
