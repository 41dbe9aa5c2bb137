package com.example.moviewitcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.algolia.search.saas.Client;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared setup for the tests: empty Firestore and search-index stand-ins, the network on, writes
 * allowed and search reachable, and a few helpers to seed documents and let the main thread run
 * the posted results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetStandIns() {
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseFirestore.getInstance().enableNetwork();
        FirebaseFirestore.getInstance().allowWrites(true);
        Client.setReachable(true);
        new Client("app", "key").getIndex("movies_movie_witcher").clearIndexAsync(null);
        new Client("app", "key").getIndex("recent_movie_witcher").clearIndexAsync(null);
        idle();
    }

    /**
     * Robolectric does not destroy a test's activities, and AppCompat keeps every live one in a
     * static list that a night-mode change recreates: forget them so no later test touches them.
     */
    @After
    public void forgetActivities() throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Runs everything posted to the main thread, including results posted while running. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in user, as the sign-in screens store it. */
    protected void signIn(String userId) {
        SharedPrefHelper.saveBooleanData(app, SharedPrefHelper.logged_in, true);
        SharedPrefHelper.saveStringData(app, SharedPrefHelper.user_doc_id, userId);
    }

    /** The stored document, read through the Firestore API. */
    protected static DocumentSnapshot doc(String path) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().document(path).get();
        idle();
        return task.getResult();
    }

    /**
     * From now on only activities that are registered can be started; the given package's
     * activity is registered as the one that handles the view intent of uri.
     */
    protected void onlyHandlerOf(String uri, String packageName) {
        shadowOf(app).checkActivities(true);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), handler);
    }

    /** Measures and lays the view out at this size in pixels, so that lists bind their rows. */
    protected static <V extends View> V layOut(V view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Writes a document through the Firestore API, e.g. put("Movies/m1", "name", "x", "type", "فيلم"). */
    protected static void put(String path, Object... keysAndValues) {
        FirebaseFirestore.getInstance().document(path).set(map(keysAndValues));
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
