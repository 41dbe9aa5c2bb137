/*
 * Stand-in for com.applovin.sdk.AppLovinAdSize of the AppLovin SDK.
 * This is a stand-in: it names the ad format asked for.
 */
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
