/*
 * Exercises the settings screen, the app's start-up and three information screens. Each settings
 * row opens a single-choice dialog whose pick SharedPrefHelper stores as the shown label, except
 * the seek time, which is stored as its number of seconds. A new settings screen opens with those
 * rows checked. The appearance label also sets AppCompatDelegate's default night mode, both when
 * picked and when the application's onCreate reads it back.
 */
package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.example.moviewitcher.activites.AboutActivity;
import com.example.moviewitcher.activites.CallUsActivity;
import com.example.moviewitcher.activites.FreeResActivity;
import com.example.moviewitcher.activites.SettingsActivity;
import com.example.moviewitcher.utils.ApplicationClass;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends UserScreensTestBase {

    /** Opens the row's single-choice dialog; picks the given row unless it is -1; returns the checked row. */
    private static int choose(Activity activity, int rowId, int pick) {
        activity.findViewById(rowId).performClick();
        idle();
        // The checked position is read before any pick, so it reflects what was stored.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int checked = list.getCheckedItemPosition();
        // With a null view, the position doubles as the item id, as a tap on that dialog row would
        // give.
        if (pick >= 0) list.performItemClick(null, pick, pick);
        idle();
        return checked;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settings_choicesStoredAsLabels_nightModeApplied_andLinksOpen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Nothing is stored yet, so row 0 is checked; row 1 saves its label as default_player and
        // the row shows it.
        assertEquals(0, choose(settings, R.id.player_setting, 1));
        assertEquals("المشغل السريع", SharedPrefHelper.getStringData(app, "default_player"));
        assertEquals("المشغل السريع", text(settings, R.id.player_setting_text));
        // Nothing stored: the player steps 5 seconds, and the screen says so.
        assertEquals("5 ثواني", text(settings, R.id.player_seek_time_setting_text));
        // Row 2 of the seek dialog stores only the number 15, while the row shows it with its
        // unit.
        assertEquals(0, choose(settings, R.id.player_seek_time_setting, 2));
        assertEquals("15", SharedPrefHelper.getStringData(app, "seek_time"));
        assertEquals("15 ثواني", text(settings, R.id.player_seek_time_setting_text));

        // Share opens a chooser that wraps an ACTION_SEND whose text carries an https link.
        settings.findViewById(R.id.share_setting).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
        settings.findViewById(R.id.free_responsibility_setting).performClick();
        assertEquals(FreeResActivity.class.getName(), next(settings));
        settings.findViewById(R.id.about_app_setting).performClick();
        assertEquals(AboutActivity.class.getName(), next(settings));
        settings.findViewById(R.id.call_us_setting).performClick();
        assertEquals(CallUsActivity.class.getName(), next(settings));

        // Row 1 of the appearance dialog switches to night mode at once and stores its label.
        assertEquals(0, choose(settings, R.id.appearance_setting, 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("ليلي", SharedPrefHelper.getStringData(app, "default_appearance"));

        // A new screen starts from the stored labels.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("المشغل السريع", text(again, R.id.player_setting_text));
        assertEquals("ليلي", text(again, R.id.appearance_setting_text));
        // A pick of -1 only opens the dialog to read which rows the stored labels check: 1 for the
        // player, 2 for the seek time.
        assertEquals(1, choose(again, R.id.player_setting, -1));
        assertEquals(2, choose(again, R.id.player_seek_time_setting, -1));
        // Row 2 is the light label, giving MODE_NIGHT_NO.
        assertEquals(1, choose(again, R.id.appearance_setting, 2));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("فاتح", SharedPrefHelper.getStringData(app, "default_appearance"));
    }

    @Test
    public void appStart_nightModeFollowsStoredAppearanceLabel() {
        ApplicationClass application = (ApplicationClass) app;
        String[] labels = {"ليلي", "فاتح", "مظهر النظام"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int i = 0; i < labels.length; i++) {
            SharedPrefHelper.saveStringData(app, "default_appearance", labels[i]);
            // Calling onCreate again reruns the start-up read of default_appearance for each
            // label.
            application.onCreate();
            // The label is the assertion message, so a failure names the mapping that broke.
            assertEquals(labels[i], modes[i], AppCompatDelegate.getDefaultNightMode());
        }
        SharedPrefHelper.saveStringData(app, "default_appearance", "ليلي");
        application.onCreate();
        // Night mode is set first and the label then removed, so the follow-system result comes
        // from the missing label, not from a mode left over.
        SharedPrefHelper.removeStringData(app, "default_appearance");
        application.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void infoScreens_showTitleAndText_andNavigationCloses() {
        Class<?>[] screens = {FreeResActivity.class, AboutActivity.class, CallUsActivity.class};
        String[] titles = {"اخلاء المسؤولية", "عن التطبيق", "اتصل بنا"};
        String[] starts = {"هذا التطبيق لا يستضيف", "تطبيق لمتابعة الأفلام", "يسعدنا تواصلكم معنا"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
            MaterialToolbar toolbar = screen.findViewById(R.id.material_toolbar);
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertTrue(starts[i], containsTextStarting(screen.getWindow().getDecorView(), starts[i]));
            for (int c = 0; c < toolbar.getChildCount(); c++) {
                // The toolbar's navigation icon is an ImageButton child, and clicking it finishes
                // the screen.
                if (toolbar.getChildAt(c) instanceof ImageButton) toolbar.getChildAt(c).performClick();
            }
            assertTrue(titles[i], screen.isFinishing());
        }
    }

    /**
     * Searches the view tree depth-first for a TextView whose text starts with the prefix,
     * stopping at the first match.
     */
    private static boolean containsTextStarting(android.view.View root, String start) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) return true;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (containsTextStarting(group.getChildAt(i), start)) return true;
        }
        return false;
    }
}
