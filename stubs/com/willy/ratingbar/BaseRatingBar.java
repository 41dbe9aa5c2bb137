/*
 * Stand-in for com.willy.ratingbar.BaseRatingBar (rating bar library).
 * This is a stand-in: a horizontal row of 10 star ImageViews. While the bar is clickable (the
 * default), a tap on star i (1 to 10) sets the rating to i; with clear-rating enabled, a tap on
 * the star equal to the current rating sets it to 0. Stars up to the rating show the filled
 * drawable, the others the empty one. The listener hears every change, with fromUser true for
 * taps and false for setRating. The stars share the bar's width equally, so the bar needs a set
 * width (match_parent or a size). No XML attributes are read.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int NUM_STARS = 10;

    private float rating;
    private boolean clearRatingEnabled;
    private int emptyDrawableRes = android.R.drawable.star_big_off;
    private int filledDrawableRes = android.R.drawable.star_big_on;
    private OnRatingChangeListener onRatingChangeListener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClickable(true);
        for (int i = 0; i < NUM_STARS; i++) {
            final int starRating = i + 1;
            ImageView star = new ImageView(context);
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    starClicked(starRating);
                }
            });
            addView(star, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showRating();
    }

    private void starClicked(int starRating) {
        if (!isClickable())
            return;
        if (clearRatingEnabled && rating == starRating)
            changeRating(0, true);
        else
            changeRating(starRating, true);
    }

    private void changeRating(float newRating, boolean fromUser) {
        rating = Math.max(0, Math.min(NUM_STARS, newRating));
        showRating();
        if (onRatingChangeListener != null)
            onRatingChangeListener.onRatingChange(this, rating, fromUser);
    }

    private void showRating() {
        for (int i = 0; i < getChildCount(); i++)
            ((ImageView) getChildAt(i)).setImageResource(i + 1 <= rating ? filledDrawableRes : emptyDrawableRes);
    }

    public void setRating(float rating) {
        changeRating(rating, false);
    }

    public float getRating() {
        return rating;
    }

    /**
     * Padding around each star, in pixels.
     */
    public void setStarPadding(int starPadding) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setPadding(starPadding, starPadding, starPadding, starPadding);
    }

    public void setClearRatingEnabled(boolean clearRatingEnabled) {
        this.clearRatingEnabled = clearRatingEnabled;
    }

    public void setEmptyDrawableRes(int emptyDrawableRes) {
        this.emptyDrawableRes = emptyDrawableRes;
        showRating();
    }

    public void setFilledDrawableRes(int filledDrawableRes) {
        this.filledDrawableRes = filledDrawableRes;
        showRating();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }
}
