/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (image crop library).
 * This is a stand-in: a pass-through screen with no UI. It sets the result to RESULT_OK with an
 * intent whose data is the image Uri it was started with, unchanged, and finishes. Started
 * without a Uri, it answers CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error in
 * the intent. It must be declared in the app's manifest.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        if (source != null) {
            setResult(RESULT_OK, new Intent().setData(source));
        } else {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, new Exception("No image to crop")));
        }
        finish();
    }
}
