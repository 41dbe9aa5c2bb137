/*
 * Tests SearchActivity over the movies_movie_witcher index. It checks that typing in the toolbar
 * SearchView filters the hits. Each row's heart is checked to reflect the local FavMovie rows, and
 * a signed-in heart tap writes or removes the favourite in Firestore and locally. Tapping a poster
 * opens LargeImageDialog. searchKeys must run before start() because the screen reads the search
 * flag and keys when it is built; start() seeds m1 then m2, so m1 is row 0 until a query narrows
 * the list.
 */
package com.example.moviewitcher.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.Client;
import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.LargeImageDialog;
import com.example.moviewitcher.activites.MovieDetailsActivity;
import com.example.moviewitcher.activites.SearchActivity;
import com.example.moviewitcher.models.FavMovie;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The search screen over movies_movie_witcher, its hearts and its poster dialog. */
public class SearchTest extends ScreenTestBase {

    /**
     * The screen built by start() or by a test itself; rows() and type() read from it.
     */
    private SearchActivity activity;

    /**
     * Poster paths come from the id, e.g. m2 gets "p/m2-l.png" as its large poster.
     */
    private void addMovie(String id, String name) throws Exception {
        addMovie(id, name, new JSONObject().put("large", "p/" + id + "-l.png").put("medium", "p/" + id + "-m.png"));
    }

    /** A hit with this poster, or with none when poster is null. */
    private void addMovie(String id, String name, JSONObject poster) throws Exception {
        // putOpt leaves out the key when poster is null, so such a hit has no poster field at all.
        new Client("app", "key").getIndex("movies_movie_witcher").addObjectAsync(new JSONObject()
                .put("objectID", id).put("name", name).put("type", "فيلم").putOpt("poster", poster), null);
        idle();
    }

    private RecyclerView start() throws Exception {
        addMovie("m1", "الطريق الأخير");
        addMovie("m2", "ظلال المدينة");
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        return rows();
    }

    private RecyclerView rows() {
        return laidOut(activity.findViewById(R.id.anime_list_recycler_view));
    }

    /**
     * The query is set without submitting, so filtering follows the text change. idle() lets the
     * new search return.
     */
    private void type(String text) {
        Toolbar toolbar = activity.findViewById(R.id.material_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView()).setQuery(text, false);
        idle();
    }

    /**
     * The drawable resource the row's heart was set from.
     */
    private int heart(RecyclerView rv, int row) {
        return imageRes(rv.getChildAt(row), R.id.search_view_holder_heart);
    }

    @Test
    public void search_typingFiltersHitsMarksLocalFavsAndOpensDetailsOrPoster() throws Exception {
        searchKeys(true);
        // Only a local FavMovie row exists and no user is signed in, yet the second row's heart
        // shows coloured.
        FavMovie fav = new FavMovie();
        fav.setMovie_doc_id("m2");
        fav.save();
        RecyclerView rv = start();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(R.drawable.heart_icon_default, heart(rv, 0));
        assertEquals(R.drawable.heart_icon_colored, heart(rv, 1));

        type("ظلال");
        rv = rows();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("ظلال المدينة", text(rv.getChildAt(0), R.id.search_view_holder_anime_name));
        assertEquals(R.drawable.heart_icon_colored, heart(rv, 0));

        // A row tap opens details for that hit's objectID.
        rv.getChildAt(0).performClick();
        assertEquals("m2", started(activity, MovieDetailsActivity.class).getStringExtra("movie_doc_id"));

        // The image tap shows the dialog with the large poster. Tapping the full-size image
        // dismisses it and removes the fragment.
        rv.getChildAt(0).findViewById(R.id.search_view_holder_image_view).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LargeImageDialog.TAG);
        assertEquals("p/m2-l.png", dialog.getArguments().getString("image_uri"));
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.full_size_image).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LargeImageDialog.TAG));

        // No hit matches, so the list empties and the no-results text shows.
        type("لا شيء");
        assertEquals(0, rows().getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.no_results_found), text(activity, R.id.loading_error_message));
    }

    @Test
    public void searchPosterless_rowDropsThePreviousPosterAndImageTapOpensNoDialog() throws Exception {
        searchKeys(true);
        // An android.resource URI to an app drawable, so the image loads from the app itself.
        String icon = "android.resource://" + app.getPackageName() + "/" + R.drawable.error_icon;
        addMovie("m0", "صورة", new JSONObject().put("large", icon).put("medium", icon));
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        ImageView image = rows().getChildAt(0).findViewById(R.id.search_view_holder_image_view);
        // Polls for at most 250 × 20 ms, about five seconds, while the image loads. Each idle()
        // delivers any result posted to the main thread.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(image.getDrawable());

        // After filtering, the row that showed m0's image now holds the posterless m3. It must
        // show no image, and tapping it opens no dialog.
        addMovie("m3", "بلا صورة", null);
        type("بلا");
        image = rows().getChildAt(0).findViewById(R.id.search_view_holder_image_view);
        assertNull(image.getDrawable());
        image.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LargeImageDialog.TAG));
    }

    @Test
    public void searchHeart_signedInAddsThenRemovesFavInFirestoreAndLocally() throws Exception {
        searchKeys(true);
        signIn("u1");
        RecyclerView rv = start();
        // When signed in, the tap writes the favList document and a local FavMovie row, and
        // colours the heart.
        rv.getChildAt(0).findViewById(R.id.search_view_holder_heart).performClick();
        idle();
        assertTrue(doc("users/u1/favList/m1").exists());
        assertEquals("m1", LitePal.findAll(FavMovie.class).get(0).getMovie_doc_id());
        assertEquals(R.drawable.heart_icon_colored, heart(rows(), 0));
        // a new search still shows it as a favourite, so the next tap removes it
        type("الطريق");
        assertEquals(R.drawable.heart_icon_colored, heart(rows(), 0));

        // The second tap deletes both copies and restores the default heart.
        rows().getChildAt(0).findViewById(R.id.search_view_holder_heart).performClick();
        idle();
        assertFalse(doc("users/u1/favList/m1").exists());
        assertTrue(LitePal.findAll(FavMovie.class).isEmpty());
        assertEquals(R.drawable.heart_icon_default, heart(rows(), 0));
    }

    @Test
    public void searchHeart_newSearchBeforeTheWriteEndsKeepsTheTappedFilm() throws Exception {
        searchKeys(true);
        signIn("u1");
        // The search runs before the write finishes, and row 0 then becomes m2. The stored
        // favourite is still m1, so the tap handler keeps the film it was tapped on.
        start().getChildAt(0).findViewById(R.id.search_view_holder_heart).performClick();
        type("ظلال");
        assertEquals("m1", LitePal.findAll(FavMovie.class).get(0).getMovie_doc_id());
    }

    @Test
    public void searchHeart_signedOutAsksToSignInAndWritesNothing() throws Exception {
        searchKeys(true);
        RecyclerView rv = start();
        // Signed out, the tap only shows the sign-in toast. Nothing is stored in Firestore, even
        // under a "null" user path, and nothing is stored locally.
        rv.getChildAt(0).findViewById(R.id.search_view_holder_heart).performClick();
        idle();
        assertEquals("يجب تسجيل الدخول", ShadowToast.getTextOfLatestToast());
        assertFalse(doc("users/null/favList/m1").exists());
        assertTrue(LitePal.findAll(FavMovie.class).isEmpty());
    }

    @Test
    public void searchOff_showsComebackMessageAndQueriesNothing() throws Exception {
        // With search off, no rows load and the error layout shows the search-will-return message
        // instead.
        searchKeys(false);
        RecyclerView rv = start();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_error_layout).getVisibility());
        assertEquals("سوف يعود البحث للعمل مجددا في اقرب وقت.", text(activity, R.id.loading_error_message));
    }
}
