package com.daldato.outerads.video.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import lornevia.theme.GridTestSupport;
import lornevia.theme.SceneTestSupport;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoViewWithControllerTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Shown, the full-screen video plays its url muted with a moving seek bar; detached, it releases the player. */
    @Test
    public void playsWhenShownAndReleasesWhenDetached() throws Exception {
        GridTestSupport.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FullScreenVideoViewWithController view = new FullScreenVideoViewWithController(activity);
        String url = StandInServer.baseUrl() + "/grid/media/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        view.setVideoUrl(url);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(view.pendingPlay);

        view.videoView.surfaceCreated(view.videoView.getHolder());
        SceneTestSupport.await("playing", () -> VideoView.getMediaPlayer(view.videoView) != null
                && VideoView.getMediaPlayer(view.videoView).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(view.seekBar.getProgress() > 0);
        assertEquals(View.INVISIBLE, view.coverView.getVisibility());
        assertTrue(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));

        root.removeView(view);
        assertNull(VideoView.getMediaPlayer(view.videoView));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.coverView.getVisibility());
    }
}
