/*
 * Tests the home screen's recent tab, which lists hits from the recent_movie_witcher index read
 * through the Algolia Client. addRecent writes a series hit to that index. openRecentTab stores
 * the search flag and keys before building HomeActivity, then selects the sixth tab and fetches
 * the fragment by its "home_section" tag. The tests cover the grid and list layouts, taps and long
 * presses, the empty, retry and reset paths, an unreachable index, and search turned off.
 */
package com.example.moviewitcher.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.Client;
import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.MovieDetailsActivity;
import com.example.moviewitcher.main_fragments.RecentListFragment;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The "recent" tab of the home screen over the recent_movie_witcher index. */
public class RecentListTest extends ScreenTestBase {

    /**
     * Set by openRecentTab; list() and the tap check read from it.
     */
    private HomeActivity home;

    /**
     * Adds one hit with episode fields, dated 7200 seconds ago through a "_seconds" field. idle()
     * lets the asynchronous add finish before the screen queries.
     */
    private void addRecent(String id, String name) throws Exception {
        new Client("app", "key").getIndex("recent_movie_witcher").addObjectAsync(new JSONObject()
                .put("objectID", id).put("name", name).put("type", "مسلسل")
                .put("poster", new JSONObject().put("large", "p/l.png").put("medium", "p/m.png"))
                .put("episode_id", "ep3").put("episode_name", "الحلقة 3")
                .put("date", new JSONObject().put("_seconds", System.currentTimeMillis() / 1000 - 7200)), null);
        idle();
    }

    /**
     * The keys must be stored before the activity is built because the fragment reads them when it
     * loads.
     */
    private RecentListFragment openRecentTab(boolean searchActive) {
        searchKeys(searchActive);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(5).select();
        idle();
        return (RecentListFragment) home.getSupportFragmentManager().findFragmentByTag("home_section");
    }

    private RecyclerView list() {
        return laidOut(home.findViewById(R.id.recent_list_recycler_view));
    }

    /**
     * Taps the first row and expects details to open for the given id.
     */
    private void assertTapOpensDetails(RecyclerView rv, String id) {
        rv.getChildAt(0).performClick();
        assertEquals(id, started(home, MovieDetailsActivity.class).getStringExtra("movie_doc_id"));
    }

    @Test
    public void recent_listsHitsInGridAndTapOpensDetails() throws Exception {
        addRecent("s1", "بيت الأسرار");
        addRecent("s2", "فرسان الشمال");
        openRecentTab(true);
        RecyclerView rv = list();
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());
        // The default layout is a three-column grid.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View row = rv.getChildAt(0);
        assertEquals("بيت الأسرار", text(row, R.id.recent_item_anime_name));
        assertEquals("الحلقة 3", text(row, R.id.recent_item_ep_name));
        // Two hours ago lies between 90 minutes and 3 hours, so it takes the two-hours wording.
        assertEquals("منذ ساعتين", text(row, R.id.recent_item_time_ago));
        assertTapOpensDetails(rv, "s1");
    }

    @Test
    public void recentLongPress_doesNotAlsoOpenDetails() throws Exception {
        addRecent("s1", "بيت الأسرار");
        openRecentTab(true);
        View row = list().getChildAt(0);
        // Press, hold for one second so the long press fires, then release. No activity is
        // started, so the release is not also treated as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void recentSwitch_togglesListAndGridAndKeepsTap() throws Exception {
        addRecent("s1", "بيت الأسرار");
        RecentListFragment fragment = openRecentTab(true);
        // changeRecyclerListItem returns the new mode. 1 gives one column with horizontal rows,
        // and the second call returns 0 and the three-column grid with vertical rows. The list is
        // laid out again after each switch so that the new rows exist.
        assertEquals(1, fragment.changeRecyclerListItem());
        RecyclerView rv = list();
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) rv.getChildAt(0)).getOrientation());
        assertTapOpensDetails(rv, "s1");
        assertEquals(0, fragment.changeRecyclerListItem());
        rv = list();
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) rv.getChildAt(0)).getOrientation());
        assertTapOpensDetails(rv, "s1");
    }

    @Test
    public void recentEmpty_showsNoDataThenRetryAndResetListReload() throws Exception {
        RecentListFragment fragment = openRecentTab(true);
        // An empty index shows the no-data message with its retry button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_error_layout).getVisibility());
        assertEquals("لا يوجد بيانات!", text(home, R.id.loading_error_message));
        View retry = home.findViewById(R.id.loading_error_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());

        addRecent("s1", "بيت الأسرار");
        // The retry queries again and finds the hit added after the screen opened.
        retry.performClick();
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.loading_error_layout).getVisibility());

        addRecent("s2", "فرسان الشمال");
        fragment.resetList();
        idle();
        // the reset replaces the rows rather than appending to them
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void recentUnreachable_stopsLoadingAndOffersRetry() throws Exception {
        // With the index unreachable, the loading animation is hidden and the retry button is
        // offered.
        Client.setReachable(false);
        openRecentTab(true);
        assertEquals(View.GONE, home.findViewById(R.id.lottie_animation_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_error_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_error_btn).getVisibility());
    }

    @Test
    public void recentSearchOff_showsErrorAndQueriesNothing() throws Exception {
        addRecent("s1", "بيت الأسرار");
        // The index holds a hit, but with search off nothing is queried. The message differs from
        // the empty-index one by its missing exclamation mark.
        openRecentTab(false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_error_layout).getVisibility());
        assertEquals("لا يوجد بيانات", text(home, R.id.loading_error_message));
        assertEquals(View.GONE, home.findViewById(R.id.lottie_animation_view).getVisibility());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
