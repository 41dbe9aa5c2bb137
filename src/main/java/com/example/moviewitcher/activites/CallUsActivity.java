/*
 * Sets the contact layout as the content view, then configures its toolbar; the order matters
 * because the toolbar is only found once setContentView has inflated the layout.
 */
package com.example.moviewitcher.activites;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moviewitcher.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Static contact screen with a fixed title; the toolbar's navigation button closes it.
 */
public class CallUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_us);
        initToolbar();
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        // Setting the title here replaces any title the layout gives the toolbar.
        toolbar.setTitle("اتصل بنا");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
