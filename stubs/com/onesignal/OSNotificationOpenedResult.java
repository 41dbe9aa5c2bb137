/*
 * Stand-in for com.onesignal.OSNotificationOpenedResult of the OneSignal SDK.
 * This is a stand-in: OneSignal.deliverOpenedNotification builds it for the opened handler.
 */
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
