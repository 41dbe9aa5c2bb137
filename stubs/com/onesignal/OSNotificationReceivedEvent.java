/*
 * Stand-in for com.onesignal.OSNotificationReceivedEvent of the OneSignal SDK.
 * This is a stand-in: there is no push service, so no notification is ever received or shown.
 */
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /**
     * Would show the given notification (or none when null). The stand-in displays nothing.
     */
    public void complete(OSNotification notification) {
    }
}
