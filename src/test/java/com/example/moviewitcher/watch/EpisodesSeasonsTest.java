/*
 * Robolectric tests that open the episodes and seasons screens on Firestore documents written with
 * put, then read the rows the RecyclerView lays out and the intent that a tapped row starts. A
 * plain movie lists Movies/<id>/episodes. A series lists Movies/<id>/seasons in a spinner and
 * shows the chosen season's own episodes subcollection. A tapped episode passes the movie, episode
 * and (for seasons) season ids and names on to the servers screen. Other tests cover the watched
 * mark, which needs a signed-in user, and the error layout for empty or failed reads.
 */
package com.example.moviewitcher.watch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.EpisodesActivity;
import com.example.moviewitcher.activites.SeasonsActivity;
import com.example.moviewitcher.activites.ServersActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EpisodesSeasonsTest extends WatchTestBase {

    @Test
    public void episodes_listsTheMoviesEpisodesAndTapOpensServersWithTheIds() {
        put("Movies/m1/episodes/001", "name", "الحلقة 1", "doc_id", 1);
        put("Movies/m1/episodes/002", "name", "الحلقة 2", "doc_id", 2);
        // Another movie's episode has the same id 001, so a query that ignored the movie id would
        // show a third row.
        put("Movies/m2/episodes/001", "name", "حلقة فيلم آخر", "doc_id", 1);

        // start takes the extras as key/value pairs and idles until the first Firestore read has
        // been delivered.
        EpisodesActivity screen = start(EpisodesActivity.class, "movie_id", "m1", "movie_name", "الطريق الأخير");
        RecyclerView list = screen.findViewById(R.id.episodes_recycler_view);

        assertEquals("الطريق الأخير", ((Toolbar) screen.findViewById(R.id.material_toolbar)).getTitle());
        // rows lays the list out first, so the getChildAt calls below find real row views.
        assertEquals(asList("الحلقة 1", "الحلقة 2"), rows(list, R.id.episode_view_holder_name));
        // Child 1 is the second row, document 002.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", next.getStringExtra("movie_id"));
        assertEquals("الطريق الأخير", next.getStringExtra("movie_name"));
        // The episode id is the document id "002", not the doc_id field value 2.
        assertEquals("002", next.getStringExtra("episode_id"));
        assertEquals("الحلقة 2", next.getStringExtra("episode_name"));
        // A plain episode list has no season, so the extra must be absent rather than null or
        // empty.
        assertFalse(next.hasExtra("season_id"));
    }

    @Test
    public void episodes_watchedMarkTogglesOnlyForASignedInUser() {
        put("Movies/m1/episodes/001", "name", "الحلقة 1", "doc_id", 1);
        EpisodesActivity screen = start(EpisodesActivity.class, "movie_id", "m1", "movie_name", "x");
        RecyclerView list = screen.findViewById(R.id.episodes_recycler_view);
        // Called only for its layout side effect, so that child 0 exists before it is clicked.
        rows(list, R.id.episode_view_holder_name);
        list.getChildAt(0).findViewById(R.id.episode_view_holder_watched).performClick();
        // While signed out, the tap shows this toast and changes nothing.
        assertEquals("يجب تسجيل الدخول", ShadowToast.getTextOfLatestToast());

        signIn("u1");
        list.getChildAt(0).findViewById(R.id.episode_view_holder_watched).performClick();
        // idle lets the watched write finish and its callback run; the list is then laid out
        // again, since the row may have been rebound.
        idle();
        rows(list, R.id.episode_view_holder_name);
        // Full alpha marks the episode as watched; the second tap clears it back to 0.3.
        assertEquals(1f, list.getChildAt(0).findViewById(R.id.episode_view_holder_watched).getAlpha(), 0f);
        list.getChildAt(0).findViewById(R.id.episode_view_holder_watched).performClick();
        idle();
        rows(list, R.id.episode_view_holder_name);
        assertEquals(0.3f, list.getChildAt(0).findViewById(R.id.episode_view_holder_watched).getAlpha(), 0f);
    }

    @Test
    public void seasons_spinnerListsSeasonsAndTheChosenSeasonsEpisodesOpenServersWithSeasonId() {
        put("Movies/s1/seasons/season1", "name", "الموسم الأول");
        put("Movies/s1/seasons/season2", "name", "الموسم الثاني");
        put("Movies/s1/seasons/season1/episodes/ep01", "name", "م1 ح1");
        put("Movies/s1/seasons/season1/episodes/ep02", "name", "م1 ح2");
        put("Movies/s1/seasons/season2/episodes/ep01", "name", "م2 ح1");

        SeasonsActivity screen = start(SeasonsActivity.class, "movie_id", "s1", "movie_name", "بيت الأسرار");
        SmartMaterialSpinner<?> spinner = screen.findViewById(R.id.spinner1);
        RecyclerView list = screen.findViewById(R.id.episodes_recycler_view);

        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Both season documents become spinner items, read here through the adapter.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("الموسم الأول", spinner.getAdapter().getItem(0));
        assertEquals("الموسم الثاني", spinner.getAdapter().getItem(1));
        // The first season's episodes are loaded without any user choice.
        assertEquals(asList("م1 ح1", "م1 ح2"), rows(list, R.id.episode_view_holder_name));

        // Robolectric's spinner would report the choice twice (once itself, once from layout).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Position 1 is season2, so only its single episode should remain.
            spinner.setSelection(1);
            idle();
        } finally {
            // Cleared in finally so that other tests get the default spinner behaviour even if the
            // selection throws.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals(asList("م2 ح1"), rows(list, R.id.episode_view_holder_name));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra("movie_id"));
        // season_id carries the chosen season's document id, which the servers screen needs to
        // find the episode path.
        assertEquals("season2", next.getStringExtra("season_id"));
        assertEquals("ep01", next.getStringExtra("episode_id"));
        assertEquals("م2 ح1", next.getStringExtra("episode_name"));

        // season 1 chosen and left for season 2 before its episodes came: season 2 alone shows
        AdapterView.OnItemSelectedListener choose = spinner.getOnItemSelectedListener();
        // The listener is called directly with a null view, so nothing runs between the two
        // choices.
        choose.onItemSelected(spinner, null, 0, 0);
        choose.onItemSelected(spinner, null, 1, 1);
        // Both episode reads are still pending here, and they finish in this one idle.
        idle();
        assertEquals(asList("م2 ح1"), rows(list, R.id.episode_view_holder_name));
    }

    @Test
    public void episodesAndSeasons_noDataAndFailedReadsShowTheErrorLayout() {
        // s9 has a season but no episodes, which should count as no data, like a movie with
        // nothing at all.
        put("Movies/s9/seasons/season1", "name", "الموسم الأول");
        assertError(start(EpisodesActivity.class, "movie_id", "none", "movie_name", "x"), "لا يوجد بيانات!");
        assertError(start(SeasonsActivity.class, "movie_id", "none", "movie_name", "x"), "لا يوجد بيانات!");
        // a season without episodes
        assertError(start(SeasonsActivity.class, "movie_id", "s9", "movie_name", "x"), "لا يوجد بيانات!");

        // With the network off, the test expects the loading error message instead of the no-data
        // one.
        FirebaseFirestore.getInstance().disableNetwork();
        String failed = app.getString(R.string.error_in_loading);
        assertError(start(EpisodesActivity.class, "movie_id", "m1", "movie_name", "x"), failed);
        assertError(start(SeasonsActivity.class, "movie_id", "s1", "movie_name", "x"), failed);
    }

    /**
     * Both screens use the same ids for the error layout, list and message, so one helper serves
     * both.
     */
    private static void assertError(Activity screen, String message) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_error_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.episodes_recycler_view).getVisibility());
        assertEquals(message, text(screen, R.id.loading_error_message));
    }
}
