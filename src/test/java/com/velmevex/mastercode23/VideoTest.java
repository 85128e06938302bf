/*
 * Robolectric tests of VideoActivity. The activity takes a YouTube link in its url extra and hands
 * the VideoView a stream path. It logs the outcome as a video event in the GAv4 log and offers a
 * big play button plus a play/pause control. Before each test the sample settings are served
 * through AppRun, and stop runs after each test. play keeps the activity and its view in fields,
 * so a test can fire the view's listeners by hand afterwards.
 */
package com.velmevex.mastercode23;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.velmevex.mastercode23.ui.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The path that every link form for id mastercode1 must resolve to.
     */
    static final String STREAM = "http://localhost:8023/mastercode1.mp4";

    @Before
    public void serve() throws Exception {
        AppRun.serve(AppRun.sample());
    }

    @After
    public void stop() {
        AppRun.stop();
    }

    Activity activity;
    VideoView video;

    /**
     * Builds a fresh VideoActivity for url and stores it and its VideoView in the fields. Returns
     * the path the view was given, read through await, since the link may still be resolving when
     * setup returns.
     */
    String play(String url) throws Exception {
        activity = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", url)).setup().get();
        video = activity.findViewById(R.id.videoView);
        return AppRun.await(shadowOf(video)::getVideoPath);
    }

    /**
     * Returns the message of the newest GAv4 line, which is the latest hit. It throws
     * IndexOutOfBoundsException if nothing was logged, because the index is then -1.
     */
    String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void heldVideoPlaysWithItsControls() throws Exception {
        assertEquals(STREAM, play("https://www.youtube.com/watch?v=mastercode1"));
        // The prepared listener is called by hand. The activity must then log an ok hit, show the
        // big play button and hide the loading view.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(lastHit().endsWith("category=video, action=https://www.youtube.com/watch?v=mastercode1, label=ok}"));
        View big = activity.findViewById(R.id.video_play_big);
        assertEquals(View.VISIBLE, big.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_loading).getVisibility());

        // The big button starts playback and reveals the control bar.
        big.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_ctrl).getVisibility());
        ImageView button = activity.findViewById(R.id.video_play);
        // The small button toggles playback: pausing sets the play icon, and playing again sets
        // the pause icon. getCreatedFromResId tells which drawable resource the button holds.
        button.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_media_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_media_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void everyLinkFormFindsTheStreamAndAnUnknownVideoFails() throws Exception {
        // Short youtu.be links and embed links carry the same id, so they must reach the same
        // stream.
        assertEquals(STREAM, play("https://youtu.be/mastercode1"));
        assertEquals(STREAM, play("https://www.youtube.com/embed/mastercode1"));

        String unknown = "https://youtu.be/unknown0000";
        // For an id with no stream, the view is given the link itself.
        assertEquals(unknown, play(unknown));
        // Firing the error listener with what 1 must make the activity show an error toast,
        // finish, and log a hit labelled error.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(lastHit().endsWith("label=error}"));
    }
}
