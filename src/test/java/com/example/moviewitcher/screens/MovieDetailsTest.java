/*
 * Tests MovieDetailsActivity against movie documents that each test seeds before opening the
 * screen, since the activity loads the document named by its "movie_doc_id" extra while being
 * created. Each test checks the rendered fields and their fallbacks for missing data. It also
 * checks the intents and dialogs the screen starts, and the signed-in user's favourite,
 * list-category and rating writes. Writes are verified three ways: on screen, in the stored
 * documents, and in LitePal for favourites. idle() follows every open and click so that
 * asynchronous reads and writes finish before the assertions run.
 */
package com.example.moviewitcher.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.EpisodesActivity;
import com.example.moviewitcher.activites.LargeImageDialog;
import com.example.moviewitcher.activites.MovieDetailsActivity;
import com.example.moviewitcher.activites.SeasonsActivity;
import com.example.moviewitcher.activites.StreamTrailerActivity;
import com.example.moviewitcher.activites.ViewImageActivity;
import com.example.moviewitcher.models.FavMovie;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** The details screen, its fav, list and rate writes. */
public class MovieDetailsTest extends ScreenTestBase {

    /**
     * Holds the screen from the latest open(). view() and the text helpers always read from it.
     */
    private MovieDetailsActivity activity;

    /**
     * Seeds a complete series whose status varies, which lets tests control which list categories
     * the sheet offers. The note is dated 3 hours and 1 minute ago, so it shows the three-hours
     * wording.
     */
    private static void seedSeries(String id, String status) {
        put("Movies/" + id, "name", "بيت الأسرار", "type", "مسلسل",
                "genres", Arrays.asList("دراما", "غموض"),
                "poster", map("large", "p/l.png", "medium", "p/m.png"), "cover", "c/cover.png",
                "details", map("status", status, "year", 2020L, "duration", 45L, "age", "+13", "seasons", 3L),
                "storyline", "قصة قصيرة", "youtube_video_id", "trailer-s1",
                "note", map("message", "حلقة جديدة", "date",
                        new Timestamp(new Date(System.currentTimeMillis() - 3 * 3600_000L - 60_000L))),
                "rating", map("rate", 7.456, "count", 12L));
    }

    /**
     * Passing null leaves out the extra, to exercise the missing-id path.
     */
    private MovieDetailsActivity open(String id) {
        Intent intent = new Intent(app, MovieDetailsActivity.class);
        if (id != null) intent.putExtra("movie_doc_id", id);
        activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void details_showsMovieAndOpensItsScreens() {
        seedSeries("s1", "مكتمل");
        open("s1");
        assertEquals(View.VISIBLE, view(R.id.info_layout).getVisibility());
        assertEquals("بيت الأسرار", text(activity, R.id.movie_title));
        // Status and year are joined by a bullet with two spaces on each side.
        assertEquals("مكتمل  •  2020", text(activity, R.id.quick_details_text1));
        // Type, season count and age rating are joined the same way; three seasons takes the
        // plural season form.
        assertEquals("مسلسل  •  3 مواسم  •  +13", text(activity, R.id.quick_details_text2));
        assertEquals("45 دقيقة", text(activity, R.id.snippet_text_movie_duration));
        assertEquals("قصة قصيرة", text(activity, R.id.snippet_text_movie_storyline));
        assertEquals("حلقة جديدة", text(activity, R.id.snippet_movie_note_text));
        assertEquals("منذ 3 ساعات", text(activity, R.id.movie_note_time));
        // The stored 7.456 shows as 7.45, so the score is cut to two decimals rather than rounded
        // to 7.46.
        assertEquals("7.45", text(activity, R.id.witcher_score));
        // One chip is made per genre, in order, so the second chip holds the second genre.
        ViewGroup chips = (ViewGroup) view(R.id.movie_tags);
        assertEquals(2, chips.getChildCount());
        assertEquals("غموض", ((TextView) chips.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.trailer_card_view).getVisibility());

        view(R.id.trailer_image_view).performClick();
        assertEquals("trailer-s1", started(activity, StreamTrailerActivity.class).getStringExtra("youtube_video_id"));
        // A series opens SeasonsActivity with its id and name. The film case opens
        // EpisodesActivity from the same button instead.
        view(R.id.open_episodes_layout).performClick();
        Intent seasons = started(activity, SeasonsActivity.class);
        assertEquals("s1", seasons.getStringExtra("movie_id"));
        assertEquals("بيت الأسرار", seasons.getStringExtra("movie_name"));
        // A long press on the poster opens the full-screen viewer with the large poster. A plain
        // click instead shows LargeImageDialog.
        view(R.id.movie_poster).performLongClick();
        assertEquals("p/l.png", started(activity, ViewImageActivity.class).getStringExtra("image_uri"));
        view(R.id.movie_cover).performClick();
        assertEquals("c/cover.png", started(activity, ViewImageActivity.class).getStringExtra("image_uri"));
        view(R.id.movie_poster).performClick();
        // Lets the fragment transaction commit before the fragment is looked up by tag.
        idle();
        DialogFragment large = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LargeImageDialog.TAG);
        assertEquals("p/l.png", large.getArguments().getString("image_uri"));

        // A long press on the title copies the name to the clipboard and confirms with a toast.
        view(R.id.movie_title).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("بيت الأسرار", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم نسخ الاسم", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsFilm_showsFallbacksForMissingFieldsAndWatchOpensEpisodes() {
        // A film with zero year and duration, no genres, note, rating or cover, and an empty
        // trailer id. The zero year is dropped from the first line. Eleven seasons takes the
        // singular season form. Duration shows "?" under the film-duration label, and the score
        // shows 0.0. The note, tags and trailer are hidden, and tapping the cover starts nothing.
        put("Movies/m1", "name", "الطريق الأخير", "type", "فيلم", "poster", map("large", "p/l.png", "medium", "p/m.png"),
                "details", map("status", "مكتمل", "year", 0L, "duration", 0L, "seasons", 11L), "youtube_video_id", "");
        open("m1");
        assertEquals("مكتمل", text(activity, R.id.quick_details_text1));
        assertEquals("فيلم  •  11 موسم", text(activity, R.id.quick_details_text2));
        assertEquals("مدة الفيلم : ", text(activity, R.id.snippet_text_movie_duration_text));
        assertEquals("?", text(activity, R.id.snippet_text_movie_duration));
        assertEquals("0.0", text(activity, R.id.witcher_score));
        assertEquals(View.GONE, view(R.id.snippet_movie_note_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.movie_tags).getVisibility());
        assertEquals(View.GONE, view(R.id.trailer_card_view).getVisibility());
        view(R.id.movie_cover).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        view(R.id.open_episodes_layout).performClick();
        assertEquals("m1", started(activity, EpisodesActivity.class).getStringExtra("movie_id"));
    }

    @Test
    public void detailsWithoutPosterTypeOrDetails_showsAndItsButtonsWork() {
        signIn("u1");
        SharedPrefHelper.saveBooleanData(app, "movie_details_ad", true); // no provider stored: one at random
        // Only a name is stored. The screen still shows, with "?" for duration, and the episodes
        // button takes the same route as the film.
        put("Movies/m2", "name", "بلا تفاصيل");
        open("m2");
        assertEquals(View.VISIBLE, view(R.id.info_layout).getVisibility());
        assertEquals("?", text(activity, R.id.snippet_text_movie_duration));
        view(R.id.open_episodes_layout).performClick();
        assertEquals("m2", started(activity, EpisodesActivity.class).getStringExtra("movie_id"));
        // With no status, the list sheet offers three categories, against four for a completed
        // movie and two for one not yet aired.
        assertEquals(3, openListSheet().getAdapter().getItemCount());
    }

    @Test
    public void detailsMissingMovieOrFailedRead_showsErrorAndRetryLoadsIt() {
        // Nothing is seeded yet, so the read finds no document and the error layout replaces the
        // info layout.
        open("s1");
        assertEquals(View.VISIBLE, view(R.id.loading_error_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.info_layout).getVisibility());
        assertEquals(activity.getString(R.string.error_in_loading), text(activity, R.id.loading_error_message));
        seedSeries("s1", "مكتمل");
        // With the network off, the retry fails again even though the document now exists. Once
        // the network is back, the same button loads it, so the error view covers both a missing
        // document and a failed read.
        FirebaseFirestore.getInstance().disableNetwork();
        view(R.id.loading_error_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.loading_error_layout).getVisibility());
        FirebaseFirestore.getInstance().enableNetwork();
        view(R.id.loading_error_btn).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.loading_error_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.info_layout).getVisibility());
        assertEquals("بيت الأسرار", text(activity, R.id.movie_title));
    }

    @Test
    public void detailsWithoutId_toastsAndCloses() {
        // Without a movie id, the screen shows the loading-error toast and finishes itself.
        open(null);
        assertEquals("خطأ في التحميل!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailsSignedOut_favListAndRateAskToSignIn() {
        seedSeries("s1", "مكتمل");
        open("s1");
        // Each of the three user actions, when signed out, only raises the sign-in toast. The
        // toast record is reset each time so every click is checked on its own toast.
        for (int id : new int[]{R.id.user_add_to_fav_layout, R.id.user_add_to_list_layout, R.id.user_add_rate_layout}) {
            ShadowToast.reset();
            view(id).performClick();
            idle();
            assertEquals("يجب تسجيل الدخول", ShadowToast.getTextOfLatestToast());
        }
        // No dialog was created, so neither the rate dialog nor the list sheet opened without a
        // user.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void detailsFav_storedFavShowsAndTogglesOffThenOn() {
        seedSeries("s1", "مكتمل");
        signIn("u1");
        // The favourite is stored both in the user's favList document and as a local FavMovie row.
        // The heart starts coloured because of it.
        put("users/u1/favList/s1", "date", new Timestamp(new Date()));
        FavMovie fav = new FavMovie();
        fav.setMovie_doc_id("s1");
        fav.save();
        open("s1");
        assertEquals(R.drawable.heart_icon_colored, imageRes(activity.getWindow().getDecorView(), R.id.fav_movie_image));

        // The first tap deletes both copies and clears the heart. The second tap writes both again
        // and colours it.
        view(R.id.user_add_to_fav_layout).performClick();
        idle();
        assertFalse(doc("users/u1/favList/s1").exists());
        assertTrue(LitePal.findAll(FavMovie.class).isEmpty());
        assertEquals(R.drawable.heart_icon_default, imageRes(activity.getWindow().getDecorView(), R.id.fav_movie_image));

        view(R.id.user_add_to_fav_layout).performClick();
        idle();
        assertTrue(doc("users/u1/favList/s1").exists());
        assertEquals("s1", LitePal.findAll(FavMovie.class).get(0).getMovie_doc_id());
        assertEquals(R.drawable.heart_icon_colored, imageRes(activity.getWindow().getDecorView(), R.id.fav_movie_image));
    }

    /**
     * Treats the latest dialog as the list bottom sheet. Laying out its list makes the rows exist
     * as child views for getChildAt.
     */
    private RecyclerView openListSheet() {
        view(R.id.user_add_to_list_layout).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return laidOut(sheet.findViewById(R.id.bottom_sheet_rec));
    }

    @Test
    public void detailsList_storedTypeShowsChoosingWritesAndSameChoiceRemoves() {
        seedSeries("s1", "مكتمل");
        signIn("u1");
        // The stored on_Hold type shows its label on the screen. In the four-category sheet for a
        // completed series, it is the fourth entry and the only one checked.
        put("users/u1/list/s1", "type", "on_Hold");
        open("s1");
        assertEquals("اكملها لاحقا", text(activity, R.id.user_movie_type_text));
        RecyclerView sheet = openListSheet();
        assertEquals(4, sheet.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, sheet.getChildAt(3).findViewById(R.id.bottom_sheet_holder_check).getVisibility());
        assertEquals(View.INVISIBLE, sheet.getChildAt(1).findViewById(R.id.bottom_sheet_holder_check).getVisibility());

        // Picking the second entry writes "completed" and relabels the button. Picking the same
        // entry again deletes the document and restores the default label.
        sheet.getChildAt(1).performClick();
        idle();
        assertEquals("completed", doc("users/u1/list/s1").getString("type"));
        assertEquals("تم مشاهدتها", text(activity, R.id.user_movie_type_text));

        sheet = openListSheet();
        assertEquals(View.VISIBLE, sheet.getChildAt(1).findViewById(R.id.bottom_sheet_holder_check).getVisibility());
        sheet.getChildAt(1).performClick();
        idle();
        assertFalse(doc("users/u1/list/s1").exists());
        assertEquals("اضف لقائمتك", text(activity, R.id.user_movie_type_text));
    }

    @Test
    public void detailsList_offersCategoriesByStatus() {
        signIn("u1");
        // A not-yet-aired status offers two categories, with the on_Hold label second. An ongoing
        // one offers three, with the currently-watching label second.
        seedSeries("s1", "لم يتم بثه بعد");
        seedSeries("s2", "مستمر");
        open("s1");
        RecyclerView sheet = openListSheet();
        assertEquals(2, sheet.getAdapter().getItemCount());
        assertEquals("اكملها لاحقا", text(sheet.getChildAt(1), R.id.bottom_sheet_holder_text));
        // open() replaces the activity field, so the sheet below belongs to the s2 screen.
        open("s2");
        sheet = openListSheet();
        assertEquals(3, sheet.getAdapter().getItemCount());
        assertEquals("اشاهدها حاليا", text(sheet.getChildAt(1), R.id.bottom_sheet_holder_text));
    }

    /**
     * The rate dialog opens at once on click, so no idle() is needed before taking the latest
     * dialog.
     */
    private Dialog openRateDialog() {
        view(R.id.user_add_rate_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailsRate_storedRateShowsConfirmWritesAndCancelRateDeletes() {
        seedSeries("s1", "مكتمل");
        signIn("u1");
        // A stored rate of 8 shows as "8 /10" and sets the bar's starting value.
        put("Movies/s1/ratings/u1", "rate", 8L);
        open("s1");
        assertEquals("8 /10", text(activity, R.id.user_rate_number));

        Dialog dialog = openRateDialog();
        ViewGroup bar = dialog.findViewById(R.id.rating_bar);
        assertEquals(8f, ((com.willy.ratingbar.BaseRatingBar) bar).getRating(), 0f);
        // Children of the bar are star views counted from zero, so clicking the child at index 5
        // selects 6, which confirm stores and shows as "6 /10".
        bar.getChildAt(5).performClick();
        dialog.findViewById(R.id.confirm_text).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(6L, (long) doc("Movies/s1/ratings/u1").getLong("rate"));
        assertEquals("6 /10", text(activity, R.id.user_rate_number));

        dialog = openRateDialog();
        // Removing the rate deletes the rating document, resets the label and shows the empty
        // star.
        dialog.findViewById(R.id.cancel_rate).performClick();
        idle();
        assertFalse(doc("Movies/s1/ratings/u1").exists());
        assertEquals("اضف تقييم", text(activity, R.id.user_rate_number));
        assertEquals(R.drawable.star_empty, imageRes(activity.getWindow().getDecorView(), R.id.user_rate_image));
        // after removing, the dialog opens at the default of 1 and "cancel" writes nothing
        dialog = openRateDialog();
        assertEquals(1f, ((com.willy.ratingbar.BaseRatingBar) dialog.findViewById(R.id.rating_bar)).getRating(), 0f);
        dialog.findViewById(R.id.cancel_text).performClick();
        idle();
        assertFalse(doc("Movies/s1/ratings/u1").exists());
    }
}
