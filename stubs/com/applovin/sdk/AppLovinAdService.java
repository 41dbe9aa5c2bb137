/*
 * Stand-in for com.applovin.sdk.AppLovinAdService of the AppLovin SDK.
 * This is a stand-in: the ad service cannot be reached, so every load answers "no ad".
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    /**
     * Error code handed to failedToReceiveAd: no ad to serve.
     */
    private static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    /**
     * Calls listener.failedToReceiveAd(204) on the main thread, after the caller returns.
     */
    public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}
