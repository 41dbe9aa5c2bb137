/*
 * Stand-in for com.unity3d.mediation.UnityMediation of the Unity Mediation SDK.
 * This is a stand-in: there is nothing to initialise, so it reports success.
 */
package com.unity3d.mediation;

import android.os.Handler;
import android.os.Looper;

public class UnityMediation {

    private UnityMediation() {
    }

    /**
     * Calls the configuration's listener, if any, with onInitializationComplete on the main
     * thread, after the caller returns.
     */
    public static void initialize(InitializationConfiguration configuration) {
        final IInitializationListener listener = configuration.getInitializationListener();
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete();
            }
        });
    }
}
