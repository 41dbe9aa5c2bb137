/*
 * Stand-in for com.onesignal.OSNotification of the OneSignal SDK.
 * This is a stand-in: it only carries the additional data that the host side delivers through
 * OneSignal.deliverOpenedNotification.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * The notification's custom key/value data, or null when it has none.
     */
    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
