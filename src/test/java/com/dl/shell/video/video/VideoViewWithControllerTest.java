package com.dl.shell.video.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

import lornevia.theme.BroadcastSender;
import lornevia.theme.GridTestSupport;
import lornevia.theme.SceneTestSupport;
import lornevia.theme.VideoDownloader;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoViewWithControllerTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The video downloads and plays muted; the seek bar follows; volume and mute broadcasts, pause, hide work. */
    @Test
    public void downloadsAndPlaysWithProgressMutePauseAndRelease() throws Exception {
        Application app = GridTestSupport.start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final VideoViewWithController view = new VideoViewWithController(activity);
        root.addView(view);
        String url = StandInServer.baseUrl() + "/grid/media/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(VideoDownloader.getInstance().getFilePath(url))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        view.setVideoUrl(url);
        view.startPlayback();
        SceneTestSupport.await("downloaded, waiting for the surface", () -> view.pendingPlay);
        view.videoView.surfaceCreated(view.videoView.getHolder());
        SceneTestSupport.await("playing", () -> view.downloaded && VideoView.getMediaPlayer(view.videoView).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(view.seekBar.getProgress() > 0);
        assertEquals(View.INVISIBLE, view.coverView.getVisibility());
        assertTrue(view.muteButton.isSelected());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.muteButton.isSelected());
        BroadcastSender.getInstance(app).sendBroadcast(new Intent("com.dl.shell.mute"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(view.muteButton.isSelected());

        view.playPauseButton.performClick();
        assertFalse(VideoView.getMediaPlayer(view.videoView).isPlaying());
        view.dispatchWindowVisibilityChanged(View.GONE);
        assertEquals(null, VideoView.getMediaPlayer(view.videoView));
        assertEquals(View.VISIBLE, view.coverView.getVisibility());
    }
}
