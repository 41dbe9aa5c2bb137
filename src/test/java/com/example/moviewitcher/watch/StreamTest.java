/*
 * Tests the player screen with Robolectric's ShadowVideoView, which never loads the link. prepared
 * therefore fires the prepared listener by hand with a chosen duration. The tests then check the
 * duration label, the seek bar range, the forward and rewind steps taken from the seek_time
 * setting, and the play/pause state. They also check how Utility.timeConversion formats
 * milliseconds at each bound.
 */
package com.example.moviewitcher.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.activites.StreamActivity;
import com.example.moviewitcher.activites.videoplayer.models.Utility;
import com.example.moviewitcher.utils.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class StreamTest extends WatchTestBase {

    /**
     * The shadow only records this URI; nothing is fetched from it.
     */
    private static final String LINK = "http://127.0.0.1:1/videos/m1-720p.mp4";

    @Test
    public void stream_playsTheLinkAndSeeksByTheSeekTimeSetting() {
        // Seek steps of 10 seconds.
        SharedPrefHelper.saveStringData(app, "seek_time", "10");
        // 3,700,000 ms is 1 h 1 min 40 s, hence "01:01:40" and a seek bar maximum of 3,700,000.
        StreamActivity screen = prepared(3_700_000);
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.stream_video_view));

        assertEquals(LINK, video.getVideoURIString());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("01:01:40", text(screen, R.id.stream_duration));
        assertEquals(3_700_000, ((SeekBar) screen.findViewById(R.id.stream_seek_bar)).getMax());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        click(screen, R.id.stream_forward_btn);
        // One step forward from 0 lands on 10,000 ms.
        assertEquals("00:10", text(screen, R.id.stream_current_time));
        assertEquals(10_000, ((SeekBar) screen.findViewById(R.id.stream_seek_bar)).getProgress());
        click(screen, R.id.stream_rewind_btn);
        click(screen, R.id.stream_rewind_btn);
        // The first rewind goes from 10 s back to 0, and the second stays at 0 rather than going
        // negative.
        assertEquals("00:00", text(screen, R.id.stream_current_time));
        ((VideoView) screen.findViewById(R.id.stream_video_view)).seekTo(3_695_000);
        // 3,695,000 + 10,000 would pass the end, so the time stops at the duration, "01:01:40".
        click(screen, R.id.stream_forward_btn);
        assertEquals("01:01:40", text(screen, R.id.stream_current_time));

        click(screen, R.id.stream_play_pause_btn);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        click(screen, R.id.stream_play_pause_btn);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void stream_defaultSeekIsFiveSecondsErrorsToastAndTimesFormatAtTheirBounds() {
        StreamActivity screen = prepared(60_000);
        click(screen, R.id.stream_forward_btn);
        // With no seek_time stored, one step is 5,000 ms.
        assertEquals("00:05", text(screen, R.id.stream_current_time));

        assertTrue(shadowOf((VideoView) screen.findViewById(R.id.stream_video_view)).getOnErrorListener()
                .onError(null, 1, 0));
        assertEquals(app.getString(R.string.error_in_loading), ShadowToast.getTextOfLatestToast());

        assertNull(Utility.timeConversion(null));
        // 999 ms is less than a second and is truncated to 00:00; below one hour the format is
        // mm:ss.
        assertEquals("00:00", Utility.timeConversion(999L));
        assertEquals("59:59", Utility.timeConversion(3_599_999L));
        assertEquals("01:00:00", Utility.timeConversion(3_600_000L));
        // 86,399,999 ms is 23:59:59.999, the last value before the hours would wrap.
        assertEquals("23:59:59", Utility.timeConversion(86_399_999L));
        assertEquals("01:01:01", Utility.timeConversion(90_061_000L)); // hours wrap at 24
    }

    /** Starts the player on LINK and lets the video report itself ready with this length. */
    private StreamActivity prepared(int durationMs) {
        StreamActivity screen = start(StreamActivity.class, "temp_video_uri", LINK, "movie_id", "m1", "episode_id", "000");
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.stream_video_view));
        // The progress bar shows until the video reports that it is ready.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        video.setDuration(durationMs);
        // null is passed for the MediaPlayer, so the screen's listener must not need it.
        video.getOnPreparedListener().onPrepared(null);
        idle();
        return screen;
    }

    private static void click(StreamActivity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }
}
