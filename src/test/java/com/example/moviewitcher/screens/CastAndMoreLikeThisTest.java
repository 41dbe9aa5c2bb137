/*
 * Tests the cast and more-like-this fragments inside HomeActivity's frame, reading the Firestore
 * documents Movies/<id>/cast/data and Movies/<id>/more_like_this/data. host builds a new
 * HomeActivity, puts the fragment in its frame and returns the fragment's view. list then finds
 * and lays out the RecyclerView, which both fragments give the same id. backTo covers the fragment
 * and pops it back, checking that the rebuilt view is filled again. host must run before backTo or
 * started, because it sets the shared home field.
 */
package com.example.moviewitcher.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.MoreLikeThisFragment;
import com.example.moviewitcher.activites.MovieCastFragment;
import com.example.moviewitcher.activites.MovieDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The cast and more-like-this fragments, hosted by a caller (here the home screen). */
public class CastAndMoreLikeThisTest extends ScreenTestBase {

    /**
     * Set by host and used by backTo and the started checks, so it is null until host runs.
     */
    private HomeActivity home;

    private View host(Fragment fragment) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // commitNow makes the fragment's view exist before it is returned, and replace removes
        // whatever section home had placed there.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_frame_layout, fragment).commitNow();
        idle();
        return fragment.getView();
    }

    private static RecyclerView list(View root) {
        return laidOut(root.findViewById(R.id.similar_anime_recycler_view));
    }

    /** Covers the fragment with another and comes back from the back stack: its view is made again. */
    private RecyclerView backTo(Fragment fragment) {
        // commit is used here because commitNow cannot be combined with addToBackStack.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_frame_layout, new Fragment())
                .addToBackStack(null).commit();
        idle();
        home.getSupportFragmentManager().popBackStack();
        idle();
        // After the pop the fragment has a new view, so the count checks the list was filled again
        // rather than kept.
        return list(fragment.getView());
    }

    @Test
    public void cast_listsCastAndTapShowsName() {
        put("Movies/s1/cast/data", "cast", Arrays.asList(
                map("imdb_id", "nm1", "name", "سارة علي", "image", "i/1.png"),
                map("imdb_id", "nm2", "name", "عمر حسن", "image", "i/2.png")));
        MovieCastFragment cast = MovieCastFragment.newInstance("s1");
        RecyclerView rv = list(host(cast));
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Child 1 is the second row, since both rows fit the laid-out list.
        assertEquals("عمر حسن", text(rv.getChildAt(1), R.id.cast_view_holder_name));
        // Tapping a cast row shows that person's name as a toast.
        rv.getChildAt(1).performClick();
        assertEquals("عمر حسن", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backTo(cast).getAdapter().getItemCount());
    }

    @Test
    public void moreLikeThis_listsEntriesAndTapOpensDetails() {
        put("Movies/s1/more_like_this/data", "moreLikeThis", Arrays.asList(
                map("imdb_id", "s2", "name", "فرسان الشمال", "image", "i/s2.png", "type", "مسلسل"),
                map("imdb_id", "m1", "name", "الطريق الأخير", "image", "i/m1.png", "type", "فيلم")));
        MoreLikeThisFragment similar = MoreLikeThisFragment.newInstance("s1");
        RecyclerView rv = list(host(similar));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("الطريق الأخير", text(rv.getChildAt(1), R.id.similar_anime_recycler_holder_name));
        assertEquals("فيلم", text(rv.getChildAt(1), R.id.similar_anime_recycler_holder_type));
        rv.getChildAt(1).performClick();
        // The tapped entry's imdb_id, here m1, is sent as the movie_doc_id extra.
        assertEquals("m1", started(home, MovieDetailsActivity.class).getStringExtra("movie_doc_id"));
        assertEquals(2, backTo(similar).getAdapter().getItemCount());
    }

    @Test
    public void castAndMoreLikeThis_missingDocumentShowsNoData() {
        // s9 has no seeded data, so each fragment, built in its own new home, finds no document
        // and shows the no-data text instead of the list.
        for (Fragment fragment : new Fragment[]{MovieCastFragment.newInstance("s9"), MoreLikeThisFragment.newInstance("s9")}) {
            View root = host(fragment);
            assertEquals(View.GONE, root.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.GONE, root.findViewById(R.id.similar_anime_recycler_view).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.error_text).getVisibility());
            assertEquals("لا يوجد بيانات!", text(root, R.id.error_text));
        }
    }
}
