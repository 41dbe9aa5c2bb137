/*
 * Stand-in for com.unity3d.mediation.InterstitialAd of the Unity Mediation SDK.
 * This is a stand-in: the ad service cannot be reached, so every load answers "no ad" and
 * nothing is ever shown.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;

public class InterstitialAd {

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    /**
     * Calls onInterstitialFailedLoad with LoadError.NO_FILL on the main thread, after the caller
     * returns.
     */
    public void load(final IInterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialFailedLoad(InterstitialAd.this, LoadError.NO_FILL, "No ad available");
            }
        });
    }

    /**
     * Calls onInterstitialFailedShow with ShowError.AD_NOT_LOADED on the main thread: no ad is
     * ever loaded.
     */
    public void show(final IInterstitialAdShowListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialFailedShow(InterstitialAd.this, ShowError.AD_NOT_LOADED, "No ad loaded");
            }
        });
    }
}
