/*
 * Plays one video URI with custom controls. onCreate reads the seek step from preferences, wires
 * the VideoView callbacks and buttons, then starts loading; onPrepared sizes the seek bar and
 * starts playback. A single Runnable on the main-thread Handler repaints the seek bar and the
 * position text every 500 ms while the video plays, and refreshProgress restarts it after each
 * play, pause, seek or completion. Leaving the screen pauses playback, and destroying it removes
 * any pending update.
 */
package com.example.moviewitcher.activites;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.videoplayer.models.Utility;
import com.example.moviewitcher.utils.SharedPrefHelper;

/**
 * The fast player: plays the "temp_video_uri" extra in a VideoView with play/pause, seek back and
 * forward by the "seek_time" setting, and a seek bar with position and length.
 */
public class StreamActivity extends AppCompatActivity {

    private VideoView videoView;
    private SeekBar seekBar;
    private TextView currentTimeText, durationText;
    private ImageView playPauseBtn;
    private ProgressBar progressBar;
    /**
     * Seek step in milliseconds. SettingsActivity saves the seconds as a string under "seek_time";
     * when nothing is saved its dialog preselects the first option, 5 seconds.
     */
    private int seekTime;
    /**
     * Bound to the main looper, so the update runnable touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the current position, and runs again every half second while the video plays.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // The seek bar's max is the duration in milliseconds, so the position maps directly
            // onto progress; for example, 90000 ms into a 600000 ms video sets progress to 90000.
            int position = videoView.getCurrentPosition();
            seekBar.setProgress(position);
            currentTimeText.setText(Utility.timeConversion((long) position));
            // When the video is paused or finished, the loop stops after this one repaint, so
            // refreshProgress is needed to start it again.
            if (videoView.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);

        videoView = findViewById(R.id.stream_video_view);
        seekBar = findViewById(R.id.stream_seek_bar);
        currentTimeText = findViewById(R.id.stream_current_time);
        durationText = findViewById(R.id.stream_duration);
        playPauseBtn = findViewById(R.id.stream_play_pause_btn);
        ImageView rewindBtn = findViewById(R.id.stream_rewind_btn);
        ImageView forwardBtn = findViewById(R.id.stream_forward_btn);
        progressBar = findViewById(R.id.progress_bar);

        String savedSeekTime = SharedPrefHelper.getStringData(this, "seek_time");
        if (savedSeekTime != null) {
            // For example, a saved "10" gives 10000 ms. The string is parsed as an integer, so
            // non-numeric text throws NumberFormatException.
            seekTime = Integer.parseInt(savedSeekTime) * 1000;
        } else {
            seekTime = 5 * 1000;
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                // The duration is only known once the video is prepared, so the seek bar range is
                // set here rather than in onCreate.
                seekBar.setMax(videoView.getDuration());
                durationText.setText(Utility.timeConversion((long) videoView.getDuration()));
                // Playback starts on its own as soon as the video is ready.
                play();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playPauseBtn.setImageResource(android.R.drawable.ic_media_play);
                // Repaints once so the bar shows the final position; the loop then stops because
                // nothing is playing.
                refreshProgress();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Hides the spinner, which would otherwise stay visible because onPrepared never
                // runs.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(StreamActivity.this, R.string.error_in_loading, Toast.LENGTH_SHORT).show();
                // Handled here, so the VideoView shows no dialog of its own.
                return true;
            }
        });

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });

        rewindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0; for example, at 3000 ms with a 5000 ms step the video seeks to 0,
                // not to -2000.
                videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - seekTime));
                refreshProgress();
            }
        });

        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at the duration; for example, at 598000 ms of a 600000 ms video with a
                // 5000 ms step it seeks to 600000.
                videoView.seekTo(Math.min(videoView.getDuration(), videoView.getCurrentPosition() + seekTime));
                refreshProgress();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the video. The runnable's own setProgress calls
                // arrive with fromUser false and are ignored, so they cannot trigger further
                // seeks.
                if (fromUser) {
                    videoView.seekTo(progress);
                    currentTimeText.setText(Utility.timeConversion((long) progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The spinner stays visible until onPrepared or onError hides it.
        progressBar.setVisibility(View.VISIBLE);
        // setVideoURI starts preparing the video asynchronously, so all the listeners above must
        // already be set.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("temp_video_uri")));
    }

    private void play() {
        videoView.start();
        playPauseBtn.setImageResource(android.R.drawable.ic_media_pause);
        refreshProgress();
    }

    private void pause() {
        videoView.pause();
        playPauseBtn.setImageResource(android.R.drawable.ic_media_play);
        refreshProgress();
    }

    /**
     * Drops any pending update before posting a new one, so only one update loop ever runs.
     */
    private void refreshProgress() {
        handler.removeCallbacks(updateProgress);
        handler.post(updateProgress);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Goes through pause() so the icon also switches and the position is repainted once.
        if (videoView.isPlaying()) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callback before super.onDestroy stops a queued update from running after
        // the screen is gone.
        handler.removeCallbacks(updateProgress);
        super.onDestroy();
    }
}
