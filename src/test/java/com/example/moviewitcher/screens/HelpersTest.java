/*
 * Tests the app's confirm-dialog helpers, two preference helpers and StaticMethods.getTimeAgo
 * inside a Robolectric app. DialogHelper and WitcherDialog are built on a live HomeActivity and
 * shown. Their buttons are then pressed, and the test checks visibility, cancelability and whether
 * each press dismissed the dialog. Every listener callback goes into the shared clicks list
 * through Recorder, so comparing its string form checks both which callbacks fired and their
 * order. The preference test stores a server list and signs the user out. The getTimeAgo test
 * walks one second either side of every wording threshold.
 */
package com.example.moviewitcher.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.SplashActivity;
import com.example.moviewitcher.dialogs.WitcherDialog;
import com.example.moviewitcher.utils.DialogHelper;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.StaticMethods;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dialog helpers offered to callers, and StaticMethods.getTimeAgo at its bounds. */
public class HelpersTest extends ScreenTestBase {

    /**
     * Ordered log of listener callbacks, compared through List.toString, e.g. "[cancel]". JUnit
     * builds a new test instance for each test method, so the log starts empty in every test.
     */
    private final List<String> clicks = new ArrayList<>();

    /**
     * Implements both helpers' listener interfaces so that one kind of object can be handed to
     * either helper. Each callback only appends a fixed tag to clicks.
     */
    private final class Recorder implements WitcherDialog.onClickListener, DialogHelper.onClickListener {
        public void onConfirmClicked() {
            clicks.add("confirm");
        }

        public void onCancelClicked() {
            clicks.add("cancel");
        }
    }

    /**
     * Looks the button up inside the dialog's own content, not the activity's. The generic
     * findViewById return type supplies the TextView cast.
     */
    private static TextView button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void dialogs_showTextsButtonsAndCallListenersAsDocumented() {
        // setup() takes the activity through create, start and resume, so it can host a visible
        // dialog.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();

        DialogHelper helper = new DialogHelper();
        // The helper returns the dialog without showing it, so show() must come before any
        // isShowing check.
        Dialog d = helper.showDialog(a, "عنوان", "رسالة", "موافق");
        d.show();
        assertEquals("عنوان", text(d.getWindow().getDecorView(), R.id.alert_header));
        assertEquals("رسالة", text(d.getWindow().getDecorView(), R.id.alert_message));
        assertEquals("موافق", button(d, R.id.confirm_text).getText().toString());
        button(d, R.id.confirm_text).performClick();
        // No listener has been set yet, so pressing confirm neither records anything nor closes
        // the dialog.
        assertTrue("no listener: the button does nothing", d.isShowing());
        // The listener is set after the dialog was built, yet the "[cancel]" check below passes.
        // The helper therefore reads its listener when a button is pressed, not when the dialog is
        // made.
        helper.setOnClickListener(new Recorder());
        button(d, R.id.cancel_text).performClick();
        assertFalse(d.isShowing());
        assertEquals("[cancel]", clicks.toString());

        WitcherDialog witcher = new WitcherDialog();
        witcher.setOnClickListener(new Recorder());
        // Drops the DialogHelper entry so that the final check counts only WitcherDialog
        // callbacks.
        clicks.clear();
        // The four-argument form shows the cancel button and lets the dialog be cancelled.
        d = witcher.openConfirmDialog(a, "h", "m", "نعم");
        d.show();
        assertEquals(View.VISIBLE, button(d, R.id.cancel_text).getVisibility());
        assertTrue(shadowOf(d).isCancelable());
        button(d, R.id.confirm_text).performClick();
        assertFalse(d.isShowing());

        // With both extra flags false, the cancel button is gone and the dialog cannot be
        // cancelled. Nothing is clicked here, so nothing is added to clicks.
        d = witcher.openConfirmDialog(a, "h", "m", "نعم", false, false);
        d.show();
        assertEquals(View.GONE, button(d, R.id.cancel_text).getVisibility());
        assertFalse(shadowOf(d).isCancelable());

        // With the last flag false, both buttons still reach the listener, adding "confirm" and
        // "cancel", but the dialog stays open.
        d = witcher.openConfirmDialog(a, "h", "m", "نعم", true, true, false);
        d.show();
        button(d, R.id.confirm_text).performClick();
        button(d, R.id.cancel_text).performClick();
        assertTrue("dismiss false keeps it open", d.isShowing());

        // This overload takes its own cancel text. With the flags false and true, the dialog
        // cannot be cancelled by the user, but the cancel button still dismisses it.
        d = witcher.openConfirmDialog(a, "h", "m", "نعم", "لا", false, true);
        d.show();
        assertEquals("لا", button(d, R.id.cancel_text).getText().toString());
        assertFalse(shadowOf(d).isCancelable());
        button(d, R.id.cancel_text).performClick();
        assertFalse(d.isShowing());
        // The four entries come from the confirm press on the first WitcherDialog, then confirm
        // and cancel on the one that stays open, then cancel on the last one.
        assertEquals("[confirm, confirm, cancel, cancel]", clicks.toString());
    }

    /**
     * Both sides read the clock a moment apart, so the real difference is the offset plus a few
     * milliseconds. This is why each case sits a whole second away from its threshold.
     */
    private static String ago(long millisBeforeNow) {
        return StaticMethods.getTimeAgo(System.currentTimeMillis() - millisBeforeNow);
    }

    @Test
    public void prefHelpers_storeServerListAsJsonAndForgetTheSignedInUser() {
        signIn("u1");
        SharedPrefHelper.saveStringData(app, SharedPrefHelper.user_name, "سارة");
        // A key unrelated to the user, kept to prove that signing out removes only user data.
        SharedPrefHelper.saveStringData(app, "seek_time", "10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setServersList writes the list as a JSON array string under the given key. For example,
        // MF and BU become ["MF","BU"].
        splash.setServersList("servers", Arrays.asList("MF", "BU"));
        assertEquals("[\"MF\",\"BU\"]", SharedPrefHelper.getStringData(app, "servers"));

        // Clears logged_in, user_doc_id and user_name. The seek_time value survives, as the last
        // assertion checks.
        SharedPrefHelper.deleteUserDataFromPref(app);
        assertFalse(SharedPrefHelper.getBooleanData(app, SharedPrefHelper.logged_in));
        assertNull(SharedPrefHelper.getStringData(app, SharedPrefHelper.user_doc_id));
        assertNull(SharedPrefHelper.getStringData(app, SharedPrefHelper.user_name));
        assertEquals("10", SharedPrefHelper.getStringData(app, "seek_time"));
    }

    @Test
    public void getTimeAgo_justUnderAndOverEachBound() {
        // All units are in milliseconds. A month counts as 30 days, so 12 months is 360 days.
        long s = 1000, m = 60 * s, h = 60 * m, d = 24 * h, mo = 30 * d;
        // Each pair is an offset and its expected text. Minutes switch to the hour wording at 50
        // minutes (49 minutes just under), and to the two-hour wording at 90 minutes. The counted
        // form changes at 3 and at 11, e.g. 10 minutes and 11 minutes use different noun forms.
        // Four weeks holds until 30 days, when the month wording begins.
        Object[][] cases = {
                {m - s, "منذ لحظات"}, {m + s, "منذ دقيقة"},
                {2 * m + s, "منذ دقيقتين"}, {3 * m + s, "منذ 3 دقائق"},
                {10 * m + s, "منذ 10 دقائق"}, {11 * m + s, "منذ 11 دقيقة"},
                {50 * m - s, "منذ 49 دقيقة"}, {50 * m + s, "منذ ساعة"},
                {90 * m - s, "منذ ساعة"}, {90 * m + s, "منذ ساعتين"},
                {3 * h - s, "منذ ساعتين"}, {3 * h + s, "منذ 3 ساعات"},
                {10 * h - s, "منذ 9 ساعات"}, {10 * h + s, "منذ 10 ساعة"},
                {24 * h - s, "منذ 23 ساعة"}, {24 * h + s, "منذ يوم"},
                {48 * h + s, "منذ يومين"}, {3 * d + s, "منذ 3 أيام"},
                {7 * d - s, "منذ 6 أيام"}, {7 * d + s, "منذ أسبوع"},
                {14 * d + s, "منذ أسبوعين"}, {21 * d + s, "منذ 3 أسابيع"},
                {28 * d + s, "منذ 4 أسابيع"}, {30 * d - s, "منذ 4 أسابيع"},
                {30 * d + s, "منذ شهر"}, {2 * mo + s, "منذ شهرين"},
                {3 * mo + s, "منذ 3 أشهر"}, {12 * mo - s, "منذ 11 أشهر"},
                {12 * mo + s, "منذ سنة"}, {24 * mo + s, "منذ سنتين"},
                {36 * mo - s, "منذ سنتين"}, {36 * mo + s, "منذ 3 سنوات"},
                {60 * mo + s, "منذ 5 سنوات"},
        };
        // The message carries the offset so that a failure names its case. The cast unboxes the
        // long that was stored in the Object array.
        for (Object[] c : cases) assertEquals("diff " + c[0], c[1], ago((Long) c[0]));
        // seconds are taken for milliseconds below 10^12; the future and 0 or less have their own answers
        assertEquals("منذ ساعة", StaticMethods.getTimeAgo(System.currentTimeMillis() / 1000 - 3600));
        // A time one minute in the future gets the same text as anything under a minute.
        assertEquals("منذ لحظات", StaticMethods.getTimeAgo(System.currentTimeMillis() + 60 * s));
        // Zero and negative inputs return null instead of any text.
        assertNull(StaticMethods.getTimeAgo(0));
        assertNull(StaticMethods.getTimeAgo(-5));
    }
}
