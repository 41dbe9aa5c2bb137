package com.example.moviewitcher.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.AppTestBase;
import com.example.moviewitcher.utils.SharedPrefHelper;

/** Helpers shared by the screen tests of this package. */
abstract class ScreenTestBase extends AppTestBase {

    protected void searchKeys(boolean active) {
        SharedPrefHelper.saveBooleanData(app, "is_search_active", active);
        SharedPrefHelper.saveStringData(app, "algolia_api_key", "key");
        SharedPrefHelper.saveStringData(app, "algolia_app_id", "app");
    }

    /** Lays the list out on a large surface so that its rows exist as child views. */
    protected static RecyclerView laidOut(RecyclerView rv) {
        return layOut(rv, 1080, 4000);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static int imageRes(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The next activity the given one started, checked to be of the given class. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
