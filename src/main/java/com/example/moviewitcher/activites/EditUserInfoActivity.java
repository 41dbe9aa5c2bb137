/*
 * Lets the user edit their profile (name, bio, country, birth year, profile and cover pictures)
 * and saves the changes to a Firestore user document. onCreate fills the form from a parcelable
 * UserModel passed in the intent and wires the image pickers and the Save button. An image pick
 * goes through the gallery chooser, then the cropper, then onActivityResult, which stores the
 * cropped Uri in newUserImageUri or newCoverImageUri according to imageEditType. saveData
 * validates the fields and builds one update map. It then chains optional Firebase Storage uploads
 * (profile first, then cover), adds their download URLs to the map, and uploadData writes the map
 * and finishes with RESULT_OK.
 */
package com.example.moviewitcher.activites;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.moviewitcher.R;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.example.moviewitcher.utils.StaticMethods;
import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EditUserInfoActivity extends AppCompatActivity {

    private MaterialButton saveDataBtn;
    private CircleImageView userImage;
    private ImageView coverImage;
    private TextInputEditText userNameEdit,bioEdit,countryEdit,birthEdit;
    /**
     * Profile passed by the caller under the "user_model" extra; when it is absent the form starts
     * with every field blank.
     */
    private UserModel userModel;
    /**
     * Blocking progress dialog created by showUploadingDialog; it is closed by the success path of
     * uploadData or by showSaveError.
     */
    private Dialog uploadDialog;
    /**
     * Mirror the latest text of the four fields. The text watchers below update them on every
     * change, including the setText calls made by showUserData.
     */
    private String currentName,currentBio,currentCountry,currentBirth;
    /**
     * Cropped image Uris waiting to be uploaded; null means that picture is unchanged, and
     * saveData picks its upload path by which of the two are set.
     */
    private Uri newUserImageUri=null,newCoverImageUri=null;
    /**
     * Which picture the next crop result belongs to, "profile_image" or "profile_cover". It is set
     * by the image click listeners before the chooser opens and is carried across recreation
     * through the instance state.
     */
    private String imageEditType = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);

        initToolbar();

        saveDataBtn = findViewById(R.id.save_data_btn);
        userImage = findViewById(R.id.user_image);
        userNameEdit = findViewById(R.id.edit_user_info_username);
        bioEdit = findViewById(R.id.edit_user_info_bio);
        countryEdit = findViewById(R.id.edit_user_info_country);
        birthEdit = findViewById(R.id.edit_user_info_birth_date);
        coverImage = findViewById(R.id.cover_image);

        // When the extra is missing, showUserData is skipped and userModel stays null.
        if (getIntent().getParcelableExtra("user_model")!=null){
            userModel = getIntent().getParcelableExtra("user_model");
            showUserData();
        }


        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 routes the picked image to the square oval crop, and
                // imageEditType tells the later crop result which slot to fill.
                imageEditType = "profile_image";
                startActivityForResult(Intent.createChooser(EditUserInfoActivity.getGalleryIntent(), "قم باختيار صورة شخصية"), 1);
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 routes the picked image to the 7:4 rectangular cover crop.
                imageEditType = "profile_cover";
                startActivityForResult(Intent.createChooser(EditUserInfoActivity.getGalleryIntent(), "قم باختيار صورة"), 2);
            }
        });

        saveDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                currentName=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        bioEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                currentBio=charSequence.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        countryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currentCountry = charSequence.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        birthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                currentBirth = charSequence.toString();
                // Calling setText re-enters onTextChanged with the dot removed, so the second pass
                // finds no dot and the loop ends. currentBirth ends up holding the stripped text, and
                // the cursor goes back to its end, where typing goes on.
                if (charSequence.toString().contains(".")) {
                    birthEdit.setText(charSequence.toString().replace(".", ""));
                    birthEdit.setSelection(birthEdit.getText().length());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Greys out the button and stops it taking clicks; enableSaveBtn reverses both using the
     * accent colour.
     */
    private void disableSaveBtn(){
        saveDataBtn.setTextColor(getResources().getColor(R.color.grey));
        saveDataBtn.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
        saveDataBtn.setClickable(false);
    }
    private void enableSaveBtn(){
        saveDataBtn.setTextColor(getResources().getColor(R.color.colorAccent));
        saveDataBtn.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        saveDataBtn.setClickable(true);
    }

    private void saveData(){

        // The connection check runs before any validation, so no dialog is shown while offline.
        if (!StaticMethods.checkConnection(this)) {
            Toast.makeText(this, "لا يوجد اتصال بالانترنت!", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty birth field skips this check. Otherwise the trimmed text must parse as an
        // integer from 1970 to 2020 inclusive: "1990" passes, "1969" and "2021" fail, and "19x0"
        // throws NumberFormatException, which the catch turns into the same message.
        if (birthEdit.getText().toString().trim().length()>0){
            try {
                if (Integer.parseInt(birthEdit.getText().toString().trim())<1970||Integer.parseInt(birthEdit.getText().toString().trim())>2020){
                    Toast.makeText(this,"سنة الميلاد يجب ان تكون بين 1970 الي 2020", Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch (Exception e){

                Toast.makeText(this,"سنة الميلاد يجب ان تكون بين 1970 الي 2020", Toast.LENGTH_SHORT).show();
                return;

            }
        }

        // Names of 5 to 25 characters are accepted, counted after trimming, as the saved value is.
        if (userNameEdit.getText().toString().trim().length()<5){
            Toast.makeText(this,"الاسم يجب أن يكون أكبر من 5 أحرف", Toast.LENGTH_SHORT).show();
            return;
        }
        if (userNameEdit.getText().toString().trim().length()>25){
            Toast.makeText(this,"الاسم يجب أن يكون أقل من 25 أحرف", Toast.LENGTH_SHORT).show();
            return;
        }

        // The bio and country limits count the untrimmed text, so leading or trailing spaces count
        // toward the 200 and 30 characters.
        if (bioEdit.getText().toString().length()>200){
            Toast.makeText(this,"النبذة التعريفية يجب أن تكون أقل من 200 حرف", Toast.LENGTH_SHORT).show();
            return;
        }

        if (countryEdit.getText().toString().length()>30){
            Toast.makeText(this,"البلد يجب أن يكون أقل من 30 حرف", Toast.LENGTH_SHORT).show();
            return;
        }


        // The dialog appears only after every check has passed, so a rejected form never leaves it
        // open.
        showUploadingDialog();


        // This one map travels through the whole upload chain. The Storage callbacks add pic_uri
        // and cover_uri to it before the single Firestore update.
        final Map<String,Object> map = new HashMap<>();

        final String userName = userNameEdit.getText().toString().trim();
        final String bio = bioEdit.getText().toString().trim();
        final String country = countryEdit.getText().toString().trim();
        final String birth = birthEdit.getText().toString().trim();


        // An empty optional field maps to FieldValue.delete(), so clearing it removes the key from
        // the document instead of storing an empty string.
        map.put("user_name", userName);
        if (!bio.equals("")){
            map.put("bio", bio);
        }else {
            map.put("bio", FieldValue.delete());
        }
        if (!country.equals("")){
            map.put("country",country);
        }else {
            map.put("country",FieldValue.delete());
        }

        if (!birth.equals("")){
            map.put("birth_date",birth);
        }else {
            map.put("birth_date",FieldValue.delete());
        }


        // When both images changed, the profile upload runs first and starts the cover upload
        // itself; the else-if branch handles only a cover-only change.
        if (newUserImageUri!=null){


            uploadImageToStorage(map);


        }else if (newCoverImageUri!=null){


            uploadImageToStorage2(map);


        }else {
            uploadData(map);
        }
    }

    private void uploadData(final Map<String,Object> map){
        // The document id comes from shared preferences. update() changes only the listed keys and
        // fails, which leads to showSaveError, if the document does not exist.
        FirebaseFirestore.getInstance().collection("users").document(SharedPrefHelper.getStringData(this, SharedPrefHelper.user_doc_id))
                .update(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            // pic_uri is in the map only when a new profile image was uploaded, so
                            // the cached picture URL is replaced only then; user_name is always
                            // present.
                            if (map.get("pic_uri")!=null){
                                SharedPrefHelper.saveStringData(EditUserInfoActivity.this, SharedPrefHelper.pic_uri, map.get("pic_uri").toString());
                            }
                            SharedPrefHelper.saveStringData(EditUserInfoActivity.this, SharedPrefHelper.user_name, map.get("user_name").toString());
                            // RESULT_OK tells the calling screen that the profile changed before
                            // this screen closes.
                            setResult(RESULT_OK);
                            // Dismissal is skipped once the activity is already finishing.
                            if (uploadDialog!=null){
                                if (!EditUserInfoActivity.this.isFinishing())
                                    uploadDialog.dismiss();
                            }
                            finish();
                        } else {
                            showSaveError();
                        }
                    }
                });
    }

    private void uploadImageToStorage(final Map<String,Object> map){

        // The timestamp gives each object a distinct name, for example
        // users/users_profile_images123.jpg. There is no slash after the prefix, so the file sits
        // directly under users/.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("users/users_profile_images"+System.currentTimeMillis()+".jpg");

        final UploadTask uploadTask = storageReference.putFile(newUserImageUri);

        // If the upload failed, the continuation rethrows its exception so the chained task fails.
        // Otherwise it requests the download URL of the uploaded object.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                if (!task.isSuccessful()){
                    throw Objects.requireNonNull(task.getException());
                }

                return storageReference.getDownloadUrl();
            }
        })
                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {

                        // If the upload or the URL lookup fails, nothing further in the chain runs,
                        // no Firestore update is made and the user is told.
                        if (task.isSuccessful()){
                            if (task.getResult()!=null){

                                map.put("pic_uri",task.getResult().toString());


                                // The cover upload, if any, starts only after the profile URL is
                                // in the map, so one Firestore update carries both URLs.
                                if (newCoverImageUri!=null){

                                    uploadImageToStorage2(map);

                                }else {
                                    uploadData(map);
                                }
                            }
                        } else {
                            showSaveError();
                        }
                    }
                });
    }

    private void uploadImageToStorage2(final Map<String,Object> map){

        // Same naming scheme as the profile upload, with the users_cover_images prefix.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("users/users_cover_images"+System.currentTimeMillis()+".jpg");

        final UploadTask uploadTask = storageReference.putFile(newCoverImageUri);

        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

                if (!task.isSuccessful()){
                    throw Objects.requireNonNull(task.getException());
                }

                return storageReference.getDownloadUrl();
            }
        })
                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {

                        if (task.isSuccessful()){
                            if (task.getResult()!=null){

                                // The cover is always the last upload in the chain, so its URL is
                                // followed directly by the Firestore write.
                                map.put("cover_uri",task.getResult().toString());

                                uploadData(map);

                            }
                        } else {
                            showSaveError();
                        }
                    }
                });
    }

    //Image Edit Methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 come from the gallery chooser. The picked content Uri is forwarded to the
        // matching cropper, whose result arrives later under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == 1 && resultCode == RESULT_OK && data.getData() != null) {

            try {

                openCropActivity(data.getData());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 2 && resultCode == RESULT_OK && data.getData() != null) {

            try {

                openCropActivity2(data.getData());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The crop result does not say which picture it is for, so imageEditType decides the
        // target slot.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                if (result != null) {

                    if (imageEditType != null) {

                        // Any imageEditType other than "profile_image" is treated as the cover.
                        if (imageEditType.equals("profile_image")) {

                            // The preview loads from the local cropped Uri straight away; nothing
                            // is uploaded until Save is pressed.
                            newUserImageUri = result.getUri();

                            Glide.with(EditUserInfoActivity.this)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .placeholder(R.drawable.profile_icon)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                                    .load(newUserImageUri)
                                    .into(userImage);
                        } else {
                            newCoverImageUri = result.getUri();

                            Glide.with(EditUserInfoActivity.this)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .placeholder(R.drawable.image_gradient2)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                                    .load(newCoverImageUri)
                                    .into(coverImage);
                        }
                    } else {
                        // Without a known target, both pending images are cleared, including one
                        // picked earlier, and a toast reports the failure.
                        newCoverImageUri = null;
                        newUserImageUri = null;
                        Toast.makeText(this, "حدث خطأ في اضافة الصورة!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    newCoverImageUri = null;
                    newUserImageUri = null;
                    Toast.makeText(this, "حدث خطأ في اضافة الصورة!", Toast.LENGTH_SHORT).show();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged; the pending Uris and previews stay as they were.
                Exception error = result.getError();
                Log.e("cropped Image",error.getMessage());
            }
        }
    }

    /**
     * Square oval crop for the profile picture, saved as JPEG at quality 25; openCropActivity2
     * uses a 7:4 rectangle at quality 50 for the cover.
     */
    private void openCropActivity(Uri imageUri){
        CropImage.activity(imageUri)
                .setOutputCompressQuality(25)
                .setAllowRotation(true)
                .setAspectRatio(1,1)
                .setCropMenuCropButtonTitle("موافق")
                .setCropShape(CropImageView.CropShape.OVAL)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(EditUserInfoActivity.this);
    }
    private void openCropActivity2(Uri imageUri){
        CropImage.activity(imageUri)
                .setOutputCompressQuality(50)
                .setAllowRotation(true)
                .setAspectRatio(7,4)
                .setCropMenuCropButtonTitle("موافق")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(EditUserInfoActivity.this);
    }

    public static Intent getGalleryIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        return intent;
    }


    private void showUserData(){

        // The profile_icon placeholder shows while the stored picture URL loads.
        Glide.with(this)
                .setDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.profile_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                .load(userModel.getPic_uri())
                .into(userImage);

        // Without a stored cover URL, the local gradient drawable stands in as the cover.
        if (userModel.getCover_uri()!=null) {
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                    .load(userModel.getCover_uri())
                    .into(coverImage);
        }else {
            coverImage.setImageResource(R.drawable.image_gradient2);
        }

        // These setText calls fire the text watchers, so the current* fields start with the stored
        // values.
        userNameEdit.setText(userModel.getUser_name());
        if (userModel.getBio()!=null) {
            bioEdit.setText(userModel.getBio());
        }
        if (userModel.getCountry()!=null) {
            countryEdit.setText(userModel.getCountry());
        }
        // Once a birth date is stored the field is disabled, so this screen can set it only while
        // it is empty.
        if (userModel.getBirth_date()!=null) {
            birthEdit.setText(userModel.getBirth_date());
            birthEdit.setEnabled(false);
        }
    }

    private void initToolbar(){

        final MaterialToolbar toolbar;

        toolbar = findViewById(R.id.material_toolbar);

        toolbar.setTitle("تعديل البيانات الشخصية");
        // Leaving through the toolbar sets no result, so the caller gets the default cancelled
        // result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // imageEditType is the one value the later crop result needs to choose its slot if the
        // activity was recreated while the chooser or cropper was in front.
        outState.putString("image_edit_type", imageEditType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        imageEditType = savedInstanceState.getString("image_edit_type");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /** Closes the uploading dialog after a failed step, so the user can try again. */
    private void showSaveError(){
        if (uploadDialog!=null && !isFinishing()){
            uploadDialog.dismiss();
        }
        Toast.makeText(this, "حدث خطأ في حفظ البيانات!", Toast.LENGTH_SHORT).show();
    }

    private void showUploadingDialog(){

        // Each call builds a fresh dialog. setCancelable(false) blocks dismissal by back press, so
        // only the success path of uploadData or showSaveError closes it.
        uploadDialog = new Dialog(this);

        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        uploadDialog.setContentView(R.layout.loading_dialog);
        uploadDialog.setCancelable(false);

        uploadDialog.show();
    }
}
