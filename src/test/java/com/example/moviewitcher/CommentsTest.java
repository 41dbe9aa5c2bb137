package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.activites.RepliesAdapter;
import com.example.moviewitcher.activites.comments.AddNewCommentActivity;
import com.example.moviewitcher.activites.comments.CommentsActivity;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class CommentsTest extends UserScreensTestBase {

    /**
     * Every test reads and writes this one collection; the extras pass it to the screens as a path
     * string.
     */
    private static final String COL = "Movies/m1/comments";
    /**
     * A fixed timestamp older than any other comment date here, so it sorts last and is never
     * inside the posting wait.
     */
    private static final Timestamp OLD = new Timestamp(new Date(1600000000000L));

    private Intent extras(Class<?> screen) {
        return new Intent(app, screen).putExtra("commentsColRef", COL)
                .putExtra("movie_id", "m1").putExtra("movie_name", "الطريق الأخير");
    }

    /**
     * The limit is the number of comments one user may keep in the collection; the publish gate
     * compares against it.
     */
    private void allowComments(int limit) {
        SharedPrefHelper.saveBooleanData(app, "comments_active", true);
        SharedPrefHelper.saveIntData(app, "comments_limit", limit);
    }

    /**
     * Only works after the recycler has been laid out, because findViewHolderForAdapterPosition
     * returns null for rows that were never bound.
     */
    private static String row(RecyclerView recycler, int position, int id) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    /**
     * Idling after setup lets the Firestore query's posted result reach the adapter before the
     * test reads the list.
     */
    private CommentsActivity openComments() {
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, extras(CommentsActivity.class))
                .setup().get();
        idle();
        return comments;
    }

    /** Types the text, taps publish and returns the toast shown, or null. */
    private static String publish(AddNewCommentActivity activity, String text) {
        // Without the reset, a toast left by an earlier call would be returned when this tap shows
        // none.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.comment_edit_text)).setText(text);
        activity.findViewById(R.id.publish_comment_btn).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Checks that the newest dialog's view shows header, then taps its confirm text, which the
     * tests rely on to finish the add screen with its result.
     */
    private static void confirmResultDialog(String header) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), header));
        dialog.findViewById(R.id.confirm_text).performClick();
    }

    /**
     * Shows the list sorted by date with the newest first, then the full round trip: the fab opens
     * the add screen for a result, a comment is published, and the list reloads once that result
     * is delivered back.
     */
    @Test
    public void comments_listedNewestFirst_addedCommentPublishedAndListReloaded() {
        allowComments(5);
        signIn("u1");
        SharedPrefHelper.saveStringData(app, SharedPrefHelper.user_name, "Ali");
        put("users/u1", "user_name", "Ali");
        put(COL + "/c1", "comment", "قديم", "date", OLD, "user", map("name", "Mona"), "user_id", "u2");
        put(COL + "/c2", "comment", "أحدث", "date", new Timestamp(new Date(1700000000000L)),
                "user", map("name", "Sara"), "likes", 3L, "user_id", "u3");
        idle();
        CommentsActivity comments = openComments();
        RecyclerView recycler = comments.findViewById(R.id.comments_recycler_view);
        // Laying out binds the visible rows, so row() can then read them.
        layout(recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("أحدث", row(recycler, 0, R.id.review_comment_item_comment));
        assertEquals("Sara", row(recycler, 0, R.id.review_comment_item_user_name));
        assertEquals("3", row(recycler, 0, R.id.review_comment_likes_counter));
        assertEquals("قديم", row(recycler, 1, R.id.review_comment_item_comment));

        comments.findViewById(R.id.add_comment_fab).performClick();
        ShadowActivity.IntentForResult add = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(AddNewCommentActivity.class.getName(), add.intent.getComponent().getClassName());
        AddNewCommentActivity activity = Robolectric.buildActivity(AddNewCommentActivity.class, add.intent).setup().get();
        assertEquals("أضف تعليقك عن الطريق الأخير",
                ((EditText) activity.findViewById(R.id.comment_edit_text)).getHint().toString());
        // The padding spaces are trimmed before storing, so the reloaded top row reads the bare
        // word.
        publish(activity, "  رائع  ");
        confirmResultDialog("تم النشر");
        assertTrue(activity.isFinishing());
        ShadowActivity result = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // Hands the add screen's code and data back to the list as onActivityResult would; the
        // reload that shows three rows comes from this call.
        shadowOf(comments).receiveResult(add.intent, result.getResultCode(), result.getResultIntent());
        idle();
        layout(recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("رائع", row(recycler, 0, R.id.review_comment_item_comment));
        assertEquals("Ali", row(recycler, 0, R.id.review_comment_item_user_name));
        // The written comment's id is generated, so it is found by its text.
        DocumentSnapshot written = recyclerDoc("رائع");
        assertEquals("u1", written.getString("user_id"));
        assertEquals("m1", written.getString("movie_id"));
        assertEquals(true, written.getBoolean("published"));
    }

    /**
     * Scans every document in COL and fails the test when no comment field matches exactly.
     */
    private static DocumentSnapshot recyclerDoc(String comment) {
        for (DocumentSnapshot d : docs(COL).getDocuments()) if (comment.equals(d.getString("comment"))) return d;
        throw new AssertionError("no comment " + comment);
    }

    /**
     * Each refusal is reached by lifting only the gate before it, so the toasts arrive in a fixed
     * order: comments off, signed out, blank text, over 500 characters, posted too recently,
     * banned, over the count limit. Nothing may be written until the last publish.
     */
    @Test
    public void addComment_gates_off_signedOut_empty_tooLong_tooSoon_banned_overLimit_thenPublishes() {
        // One comment already stored by u1 in this collection; with a limit of 1 it makes the
        // count gate refuse.
        put(COL + "/mine", "comment", "سابق", "date", OLD, "user_id", "u1");
        put("users/u1", "banned", true);
        // A server-timestamped comment by the same user under another movie trips the posting
        // wait, so the wait is checked across movies and not only in COL.
        put("Movies/m2/comments/recent", "comment", "الآن", "date", FieldValue.serverTimestamp(), "user_id", "u1");
        idle();
        AddNewCommentActivity activity = Robolectric.buildActivity(AddNewCommentActivity.class,
                extras(AddNewCommentActivity.class)).setup().get();
        // 500 characters plus padding pass the length gate because the text is trimmed first,
        // while 501 bare characters fail it.
        String text = "  " + "ت".repeat(500) + "  ";
        assertEquals("اضافة التعليقات متوقفة مؤقتا!", publish(activity, text));
        allowComments(1);
        assertEquals("يجب تسجيل الدخول", publish(activity, text));
        signIn("u1");
        assertEquals("يرجي ادخال نص", publish(activity, "   "));
        assertEquals("الحد الأعلي للحروف 500 حرفا", publish(activity, "ت".repeat(501)));
        assertEquals("انتظر قليلا حتي يمكنك التعليق مرة اخري", publish(activity, text));
        // Backdating the recent comment clears the wait, so the next refusal comes from the ban.
        put("Movies/m2/comments/recent", "comment", "الآن", "date", OLD, "user_id", "u1");
        idle();
        assertEquals("تم حظرك من التعليق!", publish(activity, text));
        put("users/u1", "banned", false);
        idle();
        assertEquals("لقد وصلت للحد الأقصي لعدد التعليقات!", publish(activity, text));
        // Only the seeded comment exists, so none of the refused taps wrote anything.
        assertEquals(1, docs(COL).size());

        // With a limit of 2 and one stored comment the gate passes; the stored text is the 500
        // characters without their padding.
        SharedPrefHelper.saveIntData(app, "comments_limit", 2);
        publish(activity, text);
        confirmResultDialog("تم النشر");
        assertEquals(2, docs(COL).size());
        assertEquals("u1", recyclerDoc("ت".repeat(500)).getString("user_id"));
    }

    /**
     * Uses the same refused write both for a new comment and for an edit (an Intent with
     * commentDocRef), expecting the error toast, no success dialog left open and a cancelled
     * result.
     */
    @Test
    public void refusedWrites_publishAndEditShowErrorNotSuccess() {
        allowComments(5);
        signIn("u1");
        put("users/u1", "banned", false);
        put(COL + "/c1", "comment", "قديم", "date", OLD, "user_id", "u1");
        idle();
        FirebaseFirestore.getInstance().allowWrites(false);
        Intent edit = extras(AddNewCommentActivity.class).putExtra("comment_text", "قديم").putExtra("commentDocRef", COL + "/c1");
        for (Intent intent : new Intent[]{extras(AddNewCommentActivity.class), edit}) {
            AddNewCommentActivity activity = Robolectric.buildActivity(AddNewCommentActivity.class, intent).setup().get();
            assertEquals("خطأ في النشر", publish(activity, "جديد"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
        // The refused edit left the stored text as it was.
        assertEquals("قديم", doc(COL + "/c1").getString("comment"));
    }

    /**
     * A row first bound to a long comment must not keep its expanded or truncated state when it is
     * rebound to a short one.
     */
    @Test
    public void recycledRow_longCommentToggleDoesNotStayOnShortComment() {
        // Ten lines are enough for the row to cut the text and end it with "...".
        put(COL + "/c1", "comment", "سطر\n".repeat(10), "date", OLD, "user", map("name", "Mona"));
        idle();
        CommentsActivity comments = openComments();
        RecyclerView recycler = comments.findViewById(R.id.comments_recycler_view);
        layout(recycler);
        idle();
        assertTrue(row(recycler, 0, R.id.review_comment_item_comment).endsWith("..."));
        RepliesAdapter adapter = (RepliesAdapter) recycler.getAdapter();
        // Changes the bound item in place and rebinds the same view holder, so any state left in
        // that row would carry over.
        adapter.items.get(0).setComment("قصير");
        adapter.notifyDataSetChanged();
        layout(recycler);
        idle();
        // Clicking the comment toggles expansion; for a short comment the text must stay exactly
        // as stored.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.review_comment_item_comment).performClick();
        assertEquals("قصير", row(recycler, 0, R.id.review_comment_item_comment));
    }

    /**
     * Editing goes around the gates for new comments: the limit is 0 and the comment's date is the
     * server's current time, yet the update still succeeds.
     */
    @Test
    public void editComment_updatesTextAndSpoiler_skippingRateAndCountLimits() {
        allowComments(0);
        signIn("u1");
        put("users/u1", "banned", false);
        put(COL + "/c1", "comment", "قديم", "date", FieldValue.serverTimestamp(), "user_id", "u1", "spoiler", true);
        idle();
        // The stored server time, compared after the edit to prove the date field is not
        // rewritten.
        Timestamp date = doc(COL + "/c1").getTimestamp("date");
        Intent intent = extras(AddNewCommentActivity.class).putExtra("comment_text", "قديم")
                .putExtra("commentDocRef", COL + "/c1").putExtra("spoiler", true);
        AddNewCommentActivity activity = Robolectric.buildActivity(AddNewCommentActivity.class, intent).setup().get();
        assertEquals("تعديل التعليق", ((MaterialToolbar) activity.findViewById(R.id.material_toolbar)).getTitle().toString());
        assertEquals("قديم", ((EditText) activity.findViewById(R.id.comment_edit_text)).getText().toString());
        CheckBox spoiler = activity.findViewById(R.id.spoiler_check_box);
        assertTrue(spoiler.isChecked());
        spoiler.setChecked(false);
        publish(activity, "معدل");
        confirmResultDialog("تم التعديل");
        DocumentSnapshot c1 = doc(COL + "/c1");
        assertEquals("معدل", c1.getString("comment"));
        assertFalse(c1.getBoolean("spoiler"));
        assertEquals(date, c1.getTimestamp("date"));
        // The edit updated c1 instead of adding a document.
        assertEquals(1, docs(COL).size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
