/*
 * Hands OneSignal opened-notification payloads to the app and checks which activity each starts
 * from the application context. An openBrowser payload with a url opens the browser, and a
 * CommentsActivity payload opens the comments screen with its three extras. A null payload, an
 * unknown activity name or a payload without one opens the home screen.
 */
package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.comments.CommentsActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;

public class NotificationOpenedTest extends AppTestBase {

    @Test
    public void notificationOpened_opensHomeBrowserOrCommentsByActivityName() throws Exception {
        OneSignal.deliverOpenedNotification(null);
        assertHome(next());

        OneSignal.deliverOpenedNotification(new JSONObject().put("activityName", "openBrowser")
                .put("url", "http://127.0.0.1:1/news/1"));
        Intent browser = next();
        assertEquals("http://127.0.0.1:1/news/1", browser.getDataString());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // why the browser and home launches carry it.
        assertNotEquals(0, browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        OneSignal.deliverOpenedNotification(new JSONObject().put("activityName", "CommentsActivity")
                .put("commentsColRef", "Movies/m1/comments").put("movie_id", "m1").put("movie_name", "الطريق الأخير"));
        Intent comments = next();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("Movies/m1/comments", comments.getStringExtra("commentsColRef"));
        assertEquals("m1", comments.getStringExtra("movie_id"));
        assertEquals("الطريق الأخير", comments.getStringExtra("movie_name"));
        assertFalse(comments.hasExtra("episode_id"));

        OneSignal.deliverOpenedNotification(new JSONObject().put("activityName", "SomethingElse"));
        assertHome(next());
        OneSignal.deliverOpenedNotification(new JSONObject().put("url", "http://127.0.0.1:1/x"));
        assertHome(next());
    }

    private Intent next() {
        // Launches come from the application context, so they are read from the application's
        // shadow, not from an activity's.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertHome(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
