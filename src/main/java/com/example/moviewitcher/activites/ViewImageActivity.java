/*
 * Sets the layout and wires the toolbar's back navigation, then has Glide load the link from the
 * extra into the full-size image view. The load runs asynchronously and is tied to this activity's
 * lifecycle.
 */
package com.example.moviewitcher.activites;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.moviewitcher.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Shows the image whose link arrives in the "image_uri" extra. Without that extra the screen stays
 * empty.
 */
public class ViewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        initToolbar();

        ImageView imageView = findViewById(R.id.view_image);
        Glide.with(this).load(getIntent().getStringExtra("image_uri")).into(imageView);
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        // No title is set here, so the toolbar keeps whatever title its layout gives it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
