/*
 * Tests the profile edit screen, opened with a UserModel read back from a seeded users/u1
 * document. Images are chosen through a gallery chooser and then a crop step, both answered by
 * hand through ShadowActivity results. Saving validates the fields, uploads the chosen images and
 * updates the user document and the stored preferences. Failures and rejected input must leave the
 * document unchanged.
 */
package com.example.moviewitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.example.moviewitcher.activites.EditUserInfoActivity;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.models.UserModel;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class EditProfileTest extends UserScreensTestBase {

    /**
     * Signs in as u1 first, because the save writes to the document of the signed-in user id.
     */
    private EditUserInfoActivity open() {
        signIn("u1");
        put("users/u1", "email", "a@x.com", "user_name", "Old Name", "bio", "old bio", "country", "مصر");
        idle();
        // Passes the model through a Firestore round trip, so the screen starts from stored
        // values.
        UserModel user = doc("users/u1").toObject(UserModel.class);
        return Robolectric.buildActivity(EditUserInfoActivity.class,
                new Intent(app, EditUserInfoActivity.class).putExtra("user_model", user)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the image, picks the file in the gallery and passes the crop step. */
    private static void pickImage(EditUserInfoActivity activity, int imageId, File file) {
        // The tap starts a chooser whose EXTRA_INTENT is the GET_CONTENT request; the picked uri
        // is delivered back as the gallery result.
        activity.findViewById(imageId).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The gallery result starts the cropper next, with the library's own request code.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // Returns the crop request's own data uri as the cropped image.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
        idle();
    }

    /**
     * Checks a full save: images uploaded, user_name trimmed, the emptied bio removed, untouched
     * fields kept, and the new values mirrored into preferences.
     */
    @Test
    public void editProfile_croppedImagesUploaded_documentUpdated_emptyFieldsRemoved() throws Exception {
        EditUserInfoActivity activity = open();
        assertEquals("Old Name", ((EditText) activity.findViewById(R.id.edit_user_info_username)).getText().toString());
        File profile = File.createTempFile("profile", ".jpg");
        // 3 bytes for the profile image and 2 for the cover, so the sizes checked after saving
        // show which file ended up in which field.
        Files.write(profile.toPath(), new byte[]{1, 2, 3});
        File cover = File.createTempFile("cover", ".jpg");
        profile.deleteOnExit();
        cover.deleteOnExit();
        Files.write(cover.toPath(), new byte[]{4, 5});
        pickImage(activity, R.id.user_image, profile);
        pickImage(activity, R.id.cover_image, cover);

        type(activity, R.id.edit_user_info_username, "  New Name  ");
        // An empty bio must delete the field, not store an empty string.
        type(activity, R.id.edit_user_info_bio, "");
        type(activity, R.id.edit_user_info_birth_date, "1990");
        activity.findViewById(R.id.save_data_btn).performClick();
        idle();

        DocumentSnapshot user = doc("users/u1");
        assertEquals("New Name", user.getString("user_name"));
        assertFalse(user.getData().containsKey("bio"));
        // Country and email were never typed, so the update keeps fields it was not given.
        assertEquals("مصر", user.getString("country"));
        assertEquals("1990", user.getString("birth_date"));
        assertEquals("a@x.com", user.getString("email"));
        // The stored uri points at a file whose size matches the profile source, so the upload
        // copied the picked bytes.
        assertEquals(3, Files.size(new File(Uri.parse(user.getString("pic_uri")).getPath()).toPath()));
        assertEquals(2, Files.size(new File(Uri.parse(user.getString("cover_uri")).getPath()).toPath()));
        assertEquals(user.getString("pic_uri"), SharedPrefHelper.getStringData(app, SharedPrefHelper.pic_uri));
        assertEquals("New Name", SharedPrefHelper.getStringData(app, SharedPrefHelper.user_name));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Three rounds: first with writes refused and no image, then cover and profile images that
     * point at a file that does not exist, with writes allowed. Each round must show the error
     * toast, close the progress dialog and leave the name untouched.
     */
    @Test
    public void editProfile_failedUpdateOrUpload_closesDialogAndTellsUser() {
        EditUserInfoActivity activity = open();
        type(activity, R.id.edit_user_info_username, "New Name");
        // Never created, so uploading it fails even though writes are allowed.
        File missing = new File(app.getCacheDir(), "missing.jpg");
        for (int image : new int[]{0, R.id.cover_image, R.id.user_image}) {
            if (image != 0) pickImage(activity, image, missing);
            // Writes are refused only in the first round, where 0 means no image was picked; later
            // failures come from the upload.
            FirebaseFirestore.getInstance().allowWrites(image != 0);
            activity.findViewById(R.id.save_data_btn).performClick();
            idle();
            assertEquals("حدث خطأ في حفظ البيانات!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Old Name", doc("users/u1").getString("user_name"));
        }
        // A failed save keeps the screen open for another try.
        assertFalse(activity.isFinishing());
    }

    /**
     * Each rejected case must toast its rule, open no dialog and write nothing; values just on the
     * bounds then save.
     */
    @Test
    public void editProfile_validationRules_rejectWithMessage_andWriteNothing() {
        EditUserInfoActivity activity = open();
        String birthMessage = "سنة الميلاد يجب ان تكون بين 1970 الي 2020";
        // Columns: birth year, name, bio, country, expected toast. A five-letter name passes and
        // four fails; the limits are 25, 200 and 30 characters, and years must lie in 1970 to
        // 2020.
        String[][] cases = {
                {"1969", "Valid", "", "", birthMessage},
                {"2021", "Valid", "", "", birthMessage},
                {"19a0", "Valid", "", "", birthMessage},
                {"", "Abcd", "", "", "الاسم يجب أن يكون أكبر من 5 أحرف"},
                {"", "A".repeat(26), "", "", "الاسم يجب أن يكون أقل من 25 أحرف"},
                {"", "Valid", "b".repeat(201), "", "النبذة التعريفية يجب أن تكون أقل من 200 حرف"},
                {"", "Valid", "", "c".repeat(31), "البلد يجب أن يكون أقل من 30 حرف"},
        };
        // All four fields are set each round, so a bad value from an earlier case cannot cause a
        // later case's message.
        for (String[] c : cases) {
            type(activity, R.id.edit_user_info_birth_date, c[0]);
            type(activity, R.id.edit_user_info_username, c[1]);
            type(activity, R.id.edit_user_info_bio, c[2]);
            type(activity, R.id.edit_user_info_country, c[3]);
            activity.findViewById(R.id.save_data_btn).performClick();
            idle();
            // The typed name is the failure message, so a failing case can be told apart.
            assertEquals(c[1], c[4], ShadowToast.getTextOfLatestToast());
            // Validation fails before any progress dialog is shown.
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("Old Name", doc("users/u1").getString("user_name"));
        }
        // The bounds themselves pass; a stored birth year locks the field on the next visit.
        type(activity, R.id.edit_user_info_birth_date, "2020");
        type(activity, R.id.edit_user_info_username, "B".repeat(25));
        type(activity, R.id.edit_user_info_bio, "b".repeat(200));
        type(activity, R.id.edit_user_info_country, "c".repeat(30));
        activity.findViewById(R.id.save_data_btn).performClick();
        idle();
        assertEquals("B".repeat(25), doc("users/u1").getString("user_name"));
        assertEquals("2020", doc("users/u1").getString("birth_date"));
        // No image was picked on this screen, so no pic_uri field was written.
        assertFalse(doc("users/u1").getData().containsKey("pic_uri"));
        EditUserInfoActivity next = Robolectric.buildActivity(EditUserInfoActivity.class,
                new Intent(app, EditUserInfoActivity.class)
                        .putExtra("user_model", doc("users/u1").toObject(UserModel.class))).setup().get();
        // The stored year comes back in the model and disables the field.
        assertFalse(next.findViewById(R.id.edit_user_info_birth_date).isEnabled());
    }
}
