/*
 * Stand-in for com.unity3d.mediation.IInterstitialAdLoadListener of the Unity Mediation SDK.
 * This is a stand-in: the stand-in InterstitialAd only ever calls onInterstitialFailedLoad.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

public interface IInterstitialAdLoadListener {

    void onInterstitialLoaded(InterstitialAd interstitialAd);

    void onInterstitialFailedLoad(InterstitialAd interstitialAd, LoadError loadError, String msg);
}
