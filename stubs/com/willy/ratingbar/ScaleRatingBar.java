/*
 * Stand-in for com.willy.ratingbar.ScaleRatingBar (rating bar library).
 * This is a stand-in: it is the BaseRatingBar stand-in as is, without the scale animation.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
