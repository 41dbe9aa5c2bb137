package com.example.moviewitcher.activites;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moviewitcher.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Plays a trailer by loading the embed page of the "youtube_video_id" extra in a WebView.
 */
public class StreamTrailerActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_trailer);
        initToolbar();

        webView = findViewById(R.id.trailer_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the page's links inside this view; the chrome client is what lets the embedded
        // player run its video.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("youtube_video_id"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops any sound still playing once the screen is gone.
        webView.destroy();
        super.onDestroy();
    }

    private void initToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle("الاعلان");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
