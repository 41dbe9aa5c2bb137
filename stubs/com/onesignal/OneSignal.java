/*
 * Stand-in for com.onesignal.OneSignal of the OneSignal SDK.
 * This is a stand-in: the push service cannot be reached. It keeps the handlers the app sets,
 * and the host side delivers an opened notification through deliverOpenedNotification.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static OSNotificationWillShowInForegroundHandler willShowInForegroundHandler;
    private static OSNotificationOpenedHandler notificationOpenedHandler;

    /**
     * The stand-in writes no log, so the levels have no effect.
     */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    /**
     * Nothing to start: there is no push service.
     */
    public static void initWithContext(Context context) {
    }

    /**
     * The app id is not used: there is no push service to register with.
     */
    public static void setAppId(String newAppId) {
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        willShowInForegroundHandler = handler;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    /**
     * Null: the device is never subscribed, as there is no push service.
     */
    public static OSDeviceState getDeviceState() {
        return null;
    }

    /**
     * Stand-in entry point for the host side (not part of the real SDK): acts as if the user
     * opened a notification carrying this additional data (null for none), by calling the
     * opened handler, if one is set, on the calling thread.
     */
    public static void deliverOpenedNotification(JSONObject additionalData) {
        if (notificationOpenedHandler != null)
            notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
    }
}
