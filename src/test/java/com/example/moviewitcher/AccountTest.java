/*
 * Robolectric tests for the account screens: Google sign-in, email sign-up, email sign-in,
 * restoring an account, and SignUpHelper's lookup by Google id and then email. Each test seeds
 * users documents through the base class and drives a real activity by typing into
 * TextInputLayouts and clicking views. It then calls idle so queued Firestore callbacks finish
 * before it checks documents, preferences, field errors, toasts, snackbars or the next started
 * activity. Message texts are compared literally, so changing a message in an activity breaks
 * these tests.
 */
package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.moviewitcher.activites.HomeActivity;
import com.example.moviewitcher.activites.sign_in.RestoreAccountActivity;
import com.example.moviewitcher.activites.sign_in.SignInActivity;
import com.example.moviewitcher.activites.sign_in.SignUpActivity;
import com.example.moviewitcher.activites.sign_in.SocialSignInActivity;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.SignUpHelper;
import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends UserScreensTestBase {

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
     * report two different launches; null means nothing was started.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Assumes the TextInputLayout wraps an EditText; getEditText would otherwise be null.
     */
    private static void type(Activity activity, int inputId, String text) {
        ((TextInputLayout) activity.findViewById(inputId)).getEditText().setText(text);
    }

    /**
     * Turns the CharSequence error into a String so assertEquals can compare it with a literal,
     * and returns null when no error is set.
     */
    private static String error(Activity activity, int inputId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(inputId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * idle after the click lets the Firestore work that the click started finish before the caller
     * asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the Google image and then answers the started-for-result intent with RESULT_OK and
     * the given data, so result decides the outcome: an empty Intent takes the failure path and
     * account(...) takes the success path.
     */
    private SocialSignInActivity googleSignIn(Intent result) {
        SocialSignInActivity activity = Robolectric.buildActivity(SocialSignInActivity.class).setup().get();
        click(activity, R.id.google_sign_in_image);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        idle();
        return activity;
    }

    /**
     * Builds the account extras the tests pass as a sign-in result; googleSignIn_newAccount shows
     * that id, email, displayName and photoUrl end up as google_id, email, user_name and pic_uri.
     */
    private static Intent account(String id, String email) {
        return new Intent().putExtra("id", id).putExtra("email", email)
                .putExtra("displayName", "Google User").putExtra("photoUrl", "https://p/1.png");
    }

    @Test
    public void googleSignIn_existingUserByEmail_savesPrefsUpdatesGoogleId_opensHome() {
        // An existing user that has this email but no google_id, so the only possible match is by
        // email.
        put("users/u1", "email", "a@x.com", "user_name", "Ali", "pic_uri", "pic1");
        idle();
        SocialSignInActivity links = Robolectric.buildActivity(SocialSignInActivity.class).setup().get();
        // Each next call takes the launch it just caused, so the second check sees the sign-up
        // launch and not the earlier sign-in one.
        click(links, R.id.sign_in_text);
        assertEquals(SignInActivity.class.getName(), next(links));
        click(links, R.id.sign_up_text);
        assertEquals(SignUpActivity.class.getName(), next(links));

        SocialSignInActivity activity = googleSignIn(account("g1", "a@x.com"));
        assertEquals("g1", doc("users/u1").getString("google_id"));
        assertEquals(1, docs("users").size());
        // Preferences come from the matched document: logged in, its id u1, and the name Ali.
        assertTrue(SharedPrefHelper.getBooleanData(app, SharedPrefHelper.logged_in));
        assertEquals("u1", SharedPrefHelper.getUserId(app));
        assertEquals("Ali", SharedPrefHelper.getStringData(app, SharedPrefHelper.user_name));
        assertEquals(HomeActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignIn_newAccount_addsUser_failedResultLetsUserRetry() {
        // A RESULT_OK with an empty Intent counts as a failed sign-in: a toast, the sign-in layout
        // shown again, and nothing written.
        SocialSignInActivity failed = googleSignIn(new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Sign-in required"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.sign_in_layout).getVisibility());
        assertEquals(0, docs("users").size());

        SocialSignInActivity activity = googleSignIn(account("g2", "new@x.com"));
        assertEquals(1, docs("users").size());
        DocumentSnapshot user = docs("users").getDocuments().get(0);
        assertEquals("new@x.com", user.getString("email"));
        assertEquals("Google User", user.getString("user_name"));
        assertEquals("https://p/1.png", user.getString("pic_uri"));
        assertEquals("g2", user.getString("google_id"));
        // A Google account is created without a password field.
        assertNull(user.get("password"));
        // The saved user id is the id Firestore generated for the new document.
        assertEquals(user.getId(), SharedPrefHelper.getUserId(app));
        assertEquals(HomeActivity.class.getName(), next(activity));
    }

    @Test
    public void signUpHelperLookups_googleIdFirstThenEmail_exactlyOneMatch() {
        // a has google id g1 but a different email, and b has the email used in the first two
        // cases, so the order of the lookups decides the result.
        put("users/a", "google_id", "g1", "email", "old@x.com");
        put("users/b", "email", "a@x.com");
        idle();
        final String[] found = new String[1];
        SignUpHelper helper = new SignUpHelper();
        helper.setOnSignUpHelper(new SignUpHelper.onSignUpHelper() {
            @Override
            public void onCheckUserExist(boolean exist, UserModel userModel) {
                found[0] = exist ? userModel.getDocId() : "none";
            }

            @Override
            public void onUploadUserData(UserModel userModel, boolean success) {
            }
        });
        // Each row is google id, email and expected doc id. g1 finds a even though the email
        // points at b, so the google id is checked first; g9 falls back to the email and finds b;
        // a miss on both gives "none".
        String[][] cases = {{"g1", "a@x.com", "a"}, {"g9", "a@x.com", "b"}, {"g9", "no@x.com", "none"}};
        for (String[] c : cases) {
            // Reset each time so a value left from the previous case cannot make this one pass.
            found[0] = null;
            helper.checkUserIfExistWithGoogleId(c[0], c[1]);
            idle();
            // The first argument labels the failing case in the assertion message.
            assertEquals(c[0] + " " + c[1], c[2], found[0]);
        }
        put("users/c", "email", "a@x.com");
        idle();
        helper.checkUserIfExistWithGoogleId("g9", "a@x.com");
        idle();
        assertEquals("none", found[0]);
    }

    @Test
    public void signUp_createsUserAndSignsIn_takenEmailRefused() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.sign_up_user_name_input, "Sara");
        // Spaces around the email test the trim in SignUpActivity; the stored email has none.
        type(activity, R.id.sign_up_email_input, " s@x.com ");
        type(activity, R.id.sign_up_password_input, "pw1");
        click(activity, R.id.sign_up_btn);
        assertEquals(1, docs("users").size());
        DocumentSnapshot user = docs("users").getDocuments().get(0);
        assertEquals("s@x.com", user.getString("email"));
        // The stored password does not contain the typed text.
        assertFalse(user.getString("password").contains("pw1"));
        assertEquals("Sara", user.getString("user_name"));
        assertEquals(user.getId(), SharedPrefHelper.getUserId(app));
        assertEquals(HomeActivity.class.getName(), next(activity));
        // Signing in with the new account shows that the stored password works with
        // SignInActivity: pw2 gets the wrong-password error and pw1 opens HomeActivity.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.sign_in_email_input, "s@x.com");
        type(signIn, R.id.sign_in_password_input, "pw2");
        click(signIn, R.id.sign_in_btn);
        assertEquals("كلمة المرور غير صحيحة", error(signIn, R.id.sign_in_password_input));
        type(signIn, R.id.sign_in_password_input, "pw1");
        click(signIn, R.id.sign_in_btn);
        assertEquals(HomeActivity.class.getName(), next(signIn));

        // A second sign-up with the same email is refused at the lookup: the email field gets an
        // error, there is still one user, and nothing is launched.
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(again, R.id.sign_up_user_name_input, "Other");
        type(again, R.id.sign_up_email_input, "s@x.com");
        type(again, R.id.sign_up_password_input, "pw2");
        click(again, R.id.sign_up_btn);
        assertEquals("البريد الالكتروني مستخدم بالفعل", error(again, R.id.sign_up_email_input));
        assertEquals(1, docs("users").size());
        assertNull(next(again));
    }

    @Test
    public void signIn_checksPassword_savesPrefs_opensHome_linksToRestore() {
        put("users/u1", "email", "a@x.com", "password", "secret", "user_name", "Ali");
        put("users/u2", "email", "g@x.com", "google_id", "g1");
        idle();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Both rows must be refused with the wrong-password error: a wrong password, and any
        // password for an account that has a google_id but no password.
        String[][] refused = {{"a@x.com", "wrong"}, {"g@x.com", "anything"}};
        for (String[] c : refused) {
            type(activity, R.id.sign_in_email_input, c[0]);
            type(activity, R.id.sign_in_password_input, c[1]);
            click(activity, R.id.sign_in_btn);
            assertEquals("كلمة المرور غير صحيحة", error(activity, R.id.sign_in_password_input));
        }
        // The password field still holds "anything" from the last loop pass; an unknown email is
        // reported on the email field instead.
        type(activity, R.id.sign_in_email_input, "no@x.com");
        click(activity, R.id.sign_in_btn);
        assertEquals("البريد الالكتروني غير صحيح", error(activity, R.id.sign_in_email_input));
        assertNull(next(activity));
        assertFalse(SharedPrefHelper.getBooleanData(app, SharedPrefHelper.logged_in));

        type(activity, R.id.sign_in_email_input, "a@x.com");
        // The forgot-password link passes the currently typed email to RestoreAccountActivity as
        // the email extra.
        click(activity, R.id.forget_password_text);
        Intent restore = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestoreAccountActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals("a@x.com", restore.getStringExtra("email"));

        type(activity, R.id.sign_in_password_input, "secret");
        click(activity, R.id.sign_in_btn);
        assertTrue(SharedPrefHelper.getBooleanData(app, SharedPrefHelper.logged_in));
        assertEquals("u1", SharedPrefHelper.getUserId(app));
        assertEquals("Ali", SharedPrefHelper.getStringData(app, SharedPrefHelper.user_name));
        assertEquals(HomeActivity.class.getName(), next(activity));
    }

    @Test
    public void failedLookups_googleSignInSignUpAndRestore_stopLoadingAndTellUser() {
        // With the network disabled, every lookup in this test fails; each screen must show its
        // error message and end its loading state.
        FirebaseFirestore.getInstance().disableNetwork();
        SocialSignInActivity google = googleSignIn(account("g2", "new@x.com"));
        assertEquals("خطأ في التسجيل!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, google.findViewById(R.id.sign_in_layout).getVisibility());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.sign_up_user_name_input, "Sara");
        type(signUp, R.id.sign_up_email_input, "s@x.com");
        type(signUp, R.id.sign_up_password_input, "pw1");
        click(signUp, R.id.sign_up_btn);
        // Sign-up shows its failure in a snackbar and the button is enabled again, so the user can
        // retry.
        assertTrue(shows(signUp.getWindow().getDecorView(), "خطأ في التسجيل!"));
        assertTrue(signUp.findViewById(R.id.sign_up_btn).isEnabled());

        RestoreAccountActivity restore = restore("a@x.com");
        click(restore, R.id.restore_account_btn);
        // The restore screen reports failure with its no-connection message and hides its progress
        // bar.
        assertTrue(shows(restore.getWindow().getDecorView(), "لا يوجد اتصال بالانترنت"));
        assertEquals(View.INVISIBLE, restore.findViewById(R.id.progress_bar).getVisibility());
        // The network is re-enabled before the final count; no users document was written during
        // the failures.
        FirebaseFirestore.getInstance().enableNetwork();
        assertEquals(0, docs("users").size());
    }

    /**
     * Starts the restore screen with the email extra that SignInActivity's forgot-password link
     * sends.
     */
    private RestoreAccountActivity restore(String email) {
        return Robolectric.buildActivity(RestoreAccountActivity.class,
                new Intent(app, RestoreAccountActivity.class).putExtra("email", email)).setup().get();
    }

    @Test
    public void restoreAccount_oneMatch_writesRequestAndShowsDialog() {
        put("users/u1", "email", "a@x.com");
        idle();
        RestoreAccountActivity activity = restore("a@x.com");
        click(activity, R.id.restore_account_btn);
        // Exactly one request document is written, in the restore_pass subcollection of the
        // matched user, with restore_pass set to true and a date.
        assertEquals(1, docs("users/u1/restore_pass").size());
        DocumentSnapshot request = docs("users/u1/restore_pass").getDocuments().get(0);
        assertEquals(true, request.getBoolean("restore_pass"));
        assertTrue(request.getTimestamp("date") != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(dialog, "تم الارسال"));
        // Confirming the dialog closes the restore screen.
        dialog.findViewById(R.id.confirm_text).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreAccount_emailRules_emptyInvalidUnknownOrSeveral_writeNothing() {
        // Two users share one email, which the restore screen must treat as no single match.
        put("users/u1", "email", "twice@x.com");
        put("users/u2", "email", "twice@x.com");
        idle();
        // An empty or malformed email fails the field check before any lookup runs.
        for (String email : new String[]{"", "not-an-email"}) {
            RestoreAccountActivity activity = restore(email);
            click(activity, R.id.restore_account_btn);
            assertEquals("يجب ادخال بريد الكتروني صالح", error(activity, R.id.restore_account_email_input));
        }
        // Both an unknown email and one shared by two users get the wrong-email message with no
        // dialog, so a restore needs exactly one matching user.
        for (String email : new String[]{"none@x.com", "twice@x.com"}) {
            RestoreAccountActivity activity = restore(email);
            click(activity, R.id.restore_account_btn);
            assertTrue(email, shows(activity.getWindow().getDecorView(), "البريد الالكتروني غير صحيح"));
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Neither user got a request document.
        assertEquals(0, docs("users/u1/restore_pass").size() + docs("users/u2/restore_pass").size());
    }
}
