/*
 * Stand-in for com.applovin.sdk.AppLovinAdLoadListener of the AppLovin SDK.
 * This is a stand-in: the stand-in ad service only ever calls failedToReceiveAd.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
