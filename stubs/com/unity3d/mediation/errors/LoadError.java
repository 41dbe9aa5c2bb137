/*
 * Stand-in for com.unity3d.mediation.errors.LoadError of the Unity Mediation SDK.
 * This is a stand-in: every load fails with NO_FILL.
 */
package com.unity3d.mediation.errors;

public enum LoadError {
    NO_FILL
}
