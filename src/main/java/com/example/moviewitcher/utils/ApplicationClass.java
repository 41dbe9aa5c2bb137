/*
 * Application entry point that prepares app-wide services before any screen opens. onCreate
 * applies the saved light/dark appearance, initializes the LitePal database and then sets up
 * OneSignal push handling. Notifications that arrive while the app is open are still shown. When a
 * user taps one, its additional data's "activityName" picks the screen to launch, and the home
 * screen is the fallback for missing data, unknown names or JSON errors. Every launch here comes
 * from the Application context, so each Intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.example.moviewitcher.utils;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;

import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.comments.CommentsActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class ApplicationClass extends Application {


    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so the first screen is already drawn in the chosen
        // night mode.
        getAppearanceSetting();
        // LitePal must be initialized before any FavMovie or other LitePal record is read or
        // saved.
        LitePal.initialize(this);
        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // The context is given to OneSignal before the app id is set.
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
            @Override
            public void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent) {
                OSNotification notification = notificationReceivedEvent.getNotification();
                // Completing with the same notification lets it display normally even while the
                // app is in the foreground.
                notificationReceivedEvent.complete(notification);

            }
        });
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                try {

                    // Notifications sent without additional data simply open the home screen.
                    if (result.getNotification().getAdditionalData() == null) {
                        openApp();
                        return;
                    }
                    // If "activityName" is absent, get and getString throw JSONException, so such
                    // a notification also ends in openApp through the catch below.
                    if (result.getNotification().getAdditionalData().get("activityName").equals("openBrowser")) {
                        openBrowser(result.getNotification().getAdditionalData().getString("url"));
                    }

                    else if (result.getNotification().getAdditionalData().getString("activityName").equals("UserReviewsActivity")) {
                        openReviewActivity(result);
                    } else if (result.getNotification().getAdditionalData().getString("activityName").equals("CommentsActivity")) {
                        openCommentsActivity(result);
                    }else if (result.getNotification().getAdditionalData().getString("activityName").equals("AnimeDetailsActivity")) {
                        openAnimeDetailsActivity(result);
                    }else if (result.getNotification().getAdditionalData().getString("activityName").equals("NewsListActivity")) {
                        openNewsActivity(result);
                    }else{
                        openApp();
                    }
                } catch (JSONException e) {
                    openApp();
                    e.printStackTrace();
                }

            }
        });
    }

    private void openNewsActivity(OSNotificationOpenedResult result) {
    }


    private void openAnimeDetailsActivity(OSNotificationOpenedResult result)  {
    }

    /**
     * Picks the AppCompat night mode from the "default_appearance" preference, with follow-system
     * as the default when the key was never saved. The three stored labels map to MODE_NIGHT_NO,
     * MODE_NIGHT_YES and MODE_NIGHT_FOLLOW_SYSTEM. Any other stored text matches no case and
     * leaves the current mode unchanged.
     */
    private void getAppearanceSetting() {

        if (!SharedPrefHelper.isContainKey(this, "default_appearance")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        } else {
            String appearanceModeString = SharedPrefHelper.getStringData(this, "default_appearance");
            switch (appearanceModeString) {
                case "فاتح":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "ليلي":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "مظهر النظام":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }
    }

    private void openReviewActivity(OSNotificationOpenedResult result) {
    }

    /**
     * Opens the comments screen with the keys AddNewCommentActivity reads, copied from the
     * notification's additional data under the same names; absent keys are not passed.
     */
    private void openCommentsActivity(OSNotificationOpenedResult result)  {
        JSONObject data = result.getNotification().getAdditionalData();
        Intent i = new Intent(getApplicationContext(), CommentsActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String key : new String[]{"commentsColRef", "new_id", "movie_id", "movie_name", "episode_id",
                "episode_name", "character_id", "character_name"}) {
            // Values are copied as strings through optString, whatever JSON type they were sent
            // as.
            if (data.has(key)) i.putExtra(key, data.optString(key));
        }
        startActivity(i);
    }

    /**
     * Opens HomeActivity as the default destination for any notification that is not routed
     * elsewhere.
     */
    private void openApp() {
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void openBrowser(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            // Asks for Chrome's launcher activity explicitly, so the URL opens there when Chrome
            // is installed.
            i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

}
