/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (image crop library).
 * This is a stand-in: there is no crop screen, so only the crop shape names are kept.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    private CropImageView() {
    }
}
