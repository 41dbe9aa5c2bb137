/*
 * Stand-in for com.applovin.adview.AppLovinInterstitialAdDialog of the AppLovin SDK.
 * This is a stand-in: it never shows anything.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public class AppLovinInterstitialAdDialog {

    AppLovinInterstitialAdDialog() {
    }

    /**
     * Shows nothing: the stand-in has no ads to render.
     */
    public void showAndRender(AppLovinAd ad) {
    }
}
