/*
 * Stand-in for com.applovin.sdk.AppLovinAd of the AppLovin SDK.
 * This is a stand-in: the ad service cannot be reached, so no ad is ever received.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
