/*
 * Stand-in for com.adroitandroid.chipcloud.ChipCloud (chip cloud library).
 * This is a stand-in: a FlowLayout showing one rounded chip (a TextView) per label, with the
 * colours, text size, caps and gravity given through ChipCloud.Configure. In Mode.SINGLE a tap
 * selects a chip and deselects the one selected before; a tap on the selected chip deselects it.
 * The ChipListener hears each change.
 */
package com.adroitandroid.chipcloud;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ChipCloud extends FlowLayout {

    public enum Mode {
        SINGLE
    }

    private Configure configure;
    private int selectedIndex = -1;

    public ChipCloud(Context context) {
        super(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces all chips with one chip per label of the configuration.
     */
    private void apply(Configure configure) {
        this.configure = configure;
        selectedIndex = -1;
        removeAllViews();
        setGravity(configure.gravity);
        float density = getResources().getDisplayMetrics().density;
        int horizontalPadding = Math.round(12 * density);
        int verticalPadding = Math.round(6 * density);
        for (int i = 0; i < configure.labels.length; i++) {
            final int index = i;
            TextView chip = new TextView(getContext());
            chip.setText(configure.labels[i]);
            chip.setAllCaps(configure.allCaps);
            if (configure.textSize > 0)
                chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, configure.textSize);
            chip.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(16 * density);
            background.setColor(configure.deselectedColor);
            chip.setBackground(background);
            chip.setTextColor(configure.deselectedFontColor);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chipClicked(index);
                }
            });
            addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void chipClicked(int index) {
        if (index == selectedIndex) {
            showSelected(index, false);
            selectedIndex = -1;
            if (configure.chipListener != null)
                configure.chipListener.chipDeselected(index);
            return;
        }
        int previous = selectedIndex;
        if (previous >= 0) {
            showSelected(previous, false);
            if (configure.chipListener != null)
                configure.chipListener.chipDeselected(previous);
        }
        showSelected(index, true);
        selectedIndex = index;
        if (configure.chipListener != null)
            configure.chipListener.chipSelected(index);
    }

    private void showSelected(int index, boolean selected) {
        TextView chip = (TextView) getChildAt(index);
        final GradientDrawable background = (GradientDrawable) chip.getBackground();
        int from = selected ? configure.deselectedColor : configure.selectedColor;
        int to = selected ? configure.selectedColor : configure.deselectedColor;
        int duration = selected ? configure.selectTransitionMS : configure.deselectTransitionMS;
        chip.setTextColor(selected ? configure.selectedFontColor : configure.deselectedFontColor);
        if (duration <= 0) {
            background.setColor(to);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Collects the settings; build() applies them to the chosen ChipCloud.
     */
    public static class Configure {

        private ChipCloud chipCloud;
        private int selectedColor = Color.DKGRAY;
        private int selectedFontColor = Color.WHITE;
        private int deselectedColor = Color.LTGRAY;
        private int deselectedFontColor = Color.BLACK;
        private int selectTransitionMS;
        private int deselectTransitionMS;
        private String[] labels = new String[0];
        private Mode mode = Mode.SINGLE;
        private boolean allCaps;
        private FlowLayout.Gravity gravity = FlowLayout.Gravity.LEFT;
        private int textSize;
        private ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure selectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Configure selectedFontColor(int selectedFontColor) {
            this.selectedFontColor = selectedFontColor;
            return this;
        }

        public Configure deselectedColor(int deselectedColor) {
            this.deselectedColor = deselectedColor;
            return this;
        }

        public Configure deselectedFontColor(int deselectedFontColor) {
            this.deselectedFontColor = deselectedFontColor;
            return this;
        }

        public Configure selectTransitionMS(int selectTransitionMS) {
            this.selectTransitionMS = selectTransitionMS;
            return this;
        }

        public Configure deselectTransitionMS(int deselectTransitionMS) {
            this.deselectTransitionMS = deselectTransitionMS;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        /**
         * The mode is stored but never read, so chips always act as single choice; the real
         * library also offers multi-select and required modes.
         */
        public Configure mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Configure allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Configure gravity(FlowLayout.Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Text size in pixels.
         */
        public Configure textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Configure chipListener(ChipListener chipListener) {
            this.chipListener = chipListener;
            return this;
        }

        public void build() {
            chipCloud.apply(this);
        }
    }
}
