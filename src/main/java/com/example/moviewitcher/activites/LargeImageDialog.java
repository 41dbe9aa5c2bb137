/*
 * Full-screen dialog fragment that shows one image, given as a URI string, in a zoomable
 * TouchImageView. The static show helper stores the URI in the fragment arguments under
 * "image_uri" and displays the dialog through the activity's support fragment manager using TAG.
 * onViewCreated reads that argument back and loads it with Glide. onStart stretches the dialog
 * window over the whole screen on a translucent black background, and tapping either the image or
 * the layout around it dismisses the dialog.
 */
package com.example.moviewitcher.activites;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.moviewitcher.R;
import com.ortiz.touchview.TouchImageView;

import java.util.Objects;

public class LargeImageDialog extends DialogFragment {

    /**
     * The URI is passed through arguments rather than a constructor, so the framework can restore
     * it when it recreates the fragment.
     */
    public static LargeImageDialog show(AppCompatActivity activity, String imgUri)
    {
        LargeImageDialog largeImageDialog = new LargeImageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("image_uri", imgUri);
        largeImageDialog.setArguments(bundle);
        largeImageDialog.show(activity.getSupportFragmentManager(), TAG);
        return largeImageDialog;
    }

    public static final String TAG = LargeImageDialog.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null){
            // The size is set in onStart because the dialog's window exists by then;
            // requireNonNull throws NullPointerException if it does not.
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.black_transparent)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.large_image_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TouchImageView imageView = view.findViewById(R.id.full_size_image);
        RelativeLayout layout = view.findViewById(R.id.layout1);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Without arguments or an attached context, nothing is loaded and the image view stays
        // empty.
        if (getArguments() != null && getContext() != null){
            String image = getArguments().getString("image_uri");
            // Glide is tied to this fragment's lifecycle. The transparent placeholder shows until
            // the image arrives, DiskCacheStrategy.ALL caches both the source and the resized
            // image, and fitCenter scales the image to fit inside the view.
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.color_transparent_background)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter())
                    .load(image)
                    .into(imageView);
        }
    }
}
