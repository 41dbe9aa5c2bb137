/*
 * Stand-in for com.onesignal.OSDeviceState of the OneSignal SDK.
 * This is a stand-in: the device is never subscribed, so OneSignal.getDeviceState() returns
 * null and no instance is handed out.
 */
package com.onesignal;

public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
