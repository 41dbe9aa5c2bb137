/*
 * Stand-in for com.applovin.adview.AppLovinInterstitialAd of the AppLovin SDK.
 * This is a stand-in: the dialogs it creates never show anything.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
