/*
 * Stand-in for com.unity3d.mediation.IInterstitialAdShowListener of the Unity Mediation SDK.
 * This is a stand-in: the stand-in InterstitialAd only ever calls onInterstitialFailedShow.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.ShowError;

public interface IInterstitialAdShowListener {

    void onInterstitialShowed(InterstitialAd interstitialAd);

    void onInterstitialClicked(InterstitialAd interstitialAd);

    void onInterstitialClosed(InterstitialAd interstitialAd);

    void onInterstitialFailedShow(InterstitialAd interstitialAd, ShowError showError, String msg);
}
