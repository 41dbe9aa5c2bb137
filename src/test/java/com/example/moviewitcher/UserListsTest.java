package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.ListMoviesActivity;
import com.example.moviewitcher.activites.MovieDetailsActivity;
import com.example.moviewitcher.activites.SearchActivity;
import com.example.moviewitcher.main_fragments.UserListFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Tests the signed-in user's lists in home's seventh tab and the favourites screen, reading data
 * that movie and put write to Movies, users/u1/list and users/u1/favList. openMyLists builds home
 * and selects tab 6 through selectMyLists. tab moves the ViewPager and returns that page's
 * UserListFragment, list lays the fragment out and returns its RecyclerView, and rowName reads the
 * name of one bound row. Rows must be laid out before they are read, or
 * findViewHolderForAdapterPosition returns null. Deletions go through a dialog that
 * confirmLatestDialog accepts.
 */
public class UserListsTest extends UserScreensTestBase {

    /**
     * Writes a movie document with nested poster, rating, note and details maps so the rows and
     * details screen built from it have values to bind.
     */
    private static void movie(String id, String name) {
        put("Movies/" + id, "name", name, "type", "فيلم", "genres", Arrays.asList("اكشن"),
                "poster", map("large", "p.png", "medium", "p.png"), "cover", "c.png", "storyline", "قصة",
                "rating", map("rate", 7.1, "count", 12L), "note", map("message", "جديد", "date", Timestamp.now()),
                "details", map("status", "مكتمل", "year", 2021L, "duration", 100L, "age", "+13", "seasons", 1L));
    }

    private static RecyclerView list(UserListFragment fragment) {
        // Laying out first makes the RecyclerView bind its visible rows, without which the lookup
        // below finds no holder.
        layout(fragment.getView());
        return fragment.getView().findViewById(R.id.anime_list_recycler_view);
    }

    private static String rowName(RecyclerView recycler, int position) {
        // The position must be bound after layout, otherwise findViewHolderForAdapterPosition
        // returns null and this throws.
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.movie_view_holder_name)).getText().toString();
    }

    private static void confirmLatestDialog() {
        // Clicks the confirm button of the newest dialog, then lets the resulting delete run.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        idle();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void holdAndLift(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by twice the long-press timeout lets the long-press callback
        // fire, whereas lifting sooner would count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private ViewPager openMyLists() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        // Position 6 is the user's lists section.
        assertEquals("قوائمي", tabs.getTabAt(6).getText().toString());
        return selectMyLists(tabs);
    }

    private static ViewPager selectMyLists(TabLayout tabs) {
        tabs.getTabAt(6).select();
        idle();
        // The pager lives inside the section fragment, so it is looked up from the root view.
        ViewPager pager = tabs.getRootView().findViewById(R.id.user_movies_view_pager);
        // A layout pass after selection makes the pager create and attach its pages.
        layout(tabs.getRootView());
        idle();
        return pager;
    }

    private static UserListFragment tab(ViewPager pager, int position) {
        // Passing false switches pages without a smooth scroll, so the new page is current at
        // once.
        pager.setCurrentItem(position, false);
        idle();
        return (UserListFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    @Test
    public void myLists_filmPutOnHoldFromDetails_showsInOnHoldTab_andLongPressDeletesIt() {
        signIn("u1");
        movie("m1", "الطريق الأخير");
        movie("m2", "فيلم آخر");
        // m2 is already in the pin list, so the pin tab has a row besides the movie added below.
        put("users/u1/list/m2", "type", "pin", "date", Timestamp.now());
        idle();

        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class,
                new Intent(app, MovieDetailsActivity.class).putExtra("movie_doc_id", "m1")).setup().get();
        idle();
        details.findViewById(R.id.user_add_to_list_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView choices = sheet.findViewById(R.id.bottom_sheet_rec);
        layout(choices);
        // The choice is found by its shown text, not by its position in the sheet.
        for (int i = 0; i < choices.getAdapter().getItemCount(); i++) {
            View row = choices.findViewHolderForAdapterPosition(i).itemView;
            if (shows(row, "اكملها لاحقا")) row.performClick();
        }
        idle();
        // Choosing that row stores the entry with type "on_Hold".
        assertEquals("on_Hold", doc("users/u1/list/m1").getString("type"));

        ViewPager pager = openMyLists();
        assertEquals("ارغب بمشاهدتها", pager.getAdapter().getPageTitle(0).toString());
        RecyclerView pin = list(tab(pager, 0));
        assertEquals(1, pin.getAdapter().getItemCount());
        assertEquals("فيلم آخر", rowName(pin, 0));

        // Leaving the section and coming back lists the rows again.
        TabLayout tabs = pager.getRootView().findViewById(R.id.home_tab_layout);
        tabs.getTabAt(0).select();
        idle();
        pager = selectMyLists(tabs);
        assertEquals("فيلم آخر", rowName(list(tab(pager, 0)), 0));

        assertEquals("اكملها لاحقا", pager.getAdapter().getPageTitle(3).toString());
        UserListFragment onHold = tab(pager, 3);
        RecyclerView recycler = list(onHold);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("الطريق الأخير", rowName(recycler, 0));

        holdAndLift(recycler.findViewHolderForAdapterPosition(0).itemView);
        // No screen was started, so the hold counted as a long press and not as a tap on the row.
        assertNull(shadowOf(app).getNextStartedActivity());
        confirmLatestDialog();
        // Only the held entry is deleted, and with its only row gone the on-hold tab shows its
        // empty message.
        assertFalse(doc("users/u1/list/m1").exists());
        assertTrue(doc("users/u1/list/m2").exists());
        assertTrue(shows(onHold.getView(), "القائمة فارغة!"));
    }

    @Test
    public void myLists_pagesOf24_thenDeleteAllItems_removesEveryEntryOfThatType() {
        signIn("u1");
        for (int i = 10; i < 59; i++) {
            movie("p" + i, "فيلم " + i);
            put("users/u1/list/p" + i, "type", "pin");
        }
        movie("w1", "مشاهدة");
        // A single watching entry shows that delete-all touches only the pin type.
        put("users/u1/list/w1", "type", "watching");
        idle();

        ViewPager pager = openMyLists();
        UserListFragment pin = tab(pager, 0);
        RecyclerView recycler = list(pin);
        idle();
        // The first page's rows reach the end threshold, so the second page loads at once.
        assertEquals(48, recycler.getAdapter().getItemCount());
        // Scrolling to row 47, the last of page two, loads page three, which holds the one
        // remaining entry, giving 49 rows.
        recycler.scrollToPosition(47);
        layout(pin.getView());
        idle();
        assertEquals(49, recycler.getAdapter().getItemCount());
        recycler.scrollToPosition(48);
        layout(pin.getView());
        assertEquals("فيلم 57", rowName(recycler, 47));
        assertEquals("فيلم 58", rowName(recycler, 48));

        // Only asks for confirmation; nothing is deleted until the dialog is confirmed.
        pin.deleteAllItems();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "هل أنت متأكد من حذف الكل؟"));
        confirmLatestDialog();
        // Only w1 remains under the user's list, so all 49 pin entries were removed.
        assertEquals(1, docs("users/u1/list").size());
        assertTrue(doc("users/u1/list/w1").exists());
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertTrue(shows(pin.getView(), "القائمة فارغة!"));
    }

    @Test
    public void favourites_listUserFavMovies_andToolbarSearchOpensSearch() {
        signIn("u1");
        movie("m1", "الطريق الأخير");
        movie("m2", "فيلم آخر");
        put("users/u1/favList/m2", "date", Timestamp.now());
        idle();
        ListMoviesActivity activity = Robolectric.buildActivity(ListMoviesActivity.class,
                new Intent(app, ListMoviesActivity.class).putExtra("activity_name", "المفضلة")).setup().get();
        idle();
        MaterialToolbar toolbar = activity.findViewById(R.id.material_toolbar);
        assertEquals("المفضلة", toolbar.getTitle().toString());
        UserListFragment fragment = (UserListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout);
        RecyclerView recycler = list(fragment);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("فيلم آخر", rowName(recycler, 0));

        // A favourite whose movie is gone is left out, of the rows and of the count told to the list.
        int[] told = MovieListsTest.toldRows(recycler.getAdapter());
        put("users/u1/favList/gone", "date", Timestamp.now());
        fragment.reload();
        idle();
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(1, told[0]);

        toolbar.getMenu().performIdentifierAction(R.id.search_action, 0);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Started with a "userId" extra, the screen lists the same favourites.
        ListMoviesActivity withUser = Robolectric.buildActivity(ListMoviesActivity.class,
                new Intent(app, ListMoviesActivity.class).putExtra("userId", "u1")).setup().get();
        idle();
        recycler = list((UserListFragment) withUser.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        assertEquals("فيلم آخر", rowName(recycler, 0));
    }

    @Test
    public void favourites_failedListOrMovieLookups_showTheErrorAndRetryLoads() {
        signIn("u1");
        movie("m2", "فيلم آخر");
        put("users/u1/favList/m2", "date", Timestamp.now());
        // With the network off before the screen is built, the first load fails and the fragment
        // shows the loading error.
        FirebaseFirestore.getInstance().disableNetwork();
        UserListFragment fragment = (UserListFragment) Robolectric.buildActivity(ListMoviesActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        idle();
        assertTrue(shows(fragment.getView(), app.getString(R.string.error_in_loading)));

        // The list comes back, but the network is lost before its movies do.
        FirebaseFirestore.getInstance().enableNetwork();
        fragment.reload();
        FirebaseFirestore.getInstance().disableNetwork();
        idle();
        assertTrue(shows(fragment.getView(), app.getString(R.string.error_in_loading)));
        // After the failure the progress bar is hidden, so the error is not shown while the bar
        // still spins.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progress_bar).getVisibility());

        FirebaseFirestore.getInstance().enableNetwork();
        // The retry button reloads the list now that the network is back.
        fragment.getView().findViewById(R.id.loading_error_btn).performClick();
        idle();
        assertEquals("فيلم آخر", rowName(list(fragment), 0));
    }
}
