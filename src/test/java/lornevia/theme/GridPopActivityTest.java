package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.dl.shell.common.download.AdData;
import com.dl.shell.grid.view.GridPopActivity;
import com.dl.shell.video.gif.ShadowGifMovie;
import com.dl.shell.video.video.VideoView;
import com.dl.shell.video.video.VideoViewController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public class GridPopActivityTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The pop-up shows a gif ad, playing, with its text, reports the show, and a click opens the store. Its reports carry the ad's case value and tag. */
    @Test
    public void showsGifAdAndOpensStoreOnClick() throws Exception {
        Application app = GridTestSupport.start();
        final AdData ad = GridTestSupport.ads(10002).get(1);
        GifDownloader.getInstance().download(app.getPackageName(), ad.thirdGifUrl, null);
        SceneTestSupport.await("gif", () -> GifDownloader.getInstance().isDownloaded(ad.thirdGifUrl));

        Intent intent = new Intent(app, GridPopActivity.class).putExtra("addata", ad).putExtra("index", 2);
        GridPopActivity activity = Robolectric.buildActivity(GridPopActivity.class, intent).setup().get();
        assertEquals("Christmas ringtones.", ((TextView) activity.findViewById(ViewIds.tv_decs)).getText().toString());
        assertEquals("Get it", ((TextView) activity.findViewById(ViewIds.btn_download)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.gif_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.gif).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.iv_big_image).getVisibility());
        // its frames follow each other (anim.gif: 200 ms each)
        View gif = activity.findViewById(ViewIds.gif);
        int first = GridTestSupport.middleColor(gif);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(first, GridTestSupport.middleColor(gif));

        activity.findViewById(ViewIds.btn_download).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.grid.bells&referrer=a", store.getDataString());
        assertEquals("RECOMMEND_CASE_GIF", GridPrefs.getSourceType(app, "pop_page"));
        SceneTestSupport.await("reports", () -> GridTestSupport.count("/grid/report", "\"event\":\"show\"") >= 1
                && GridTestSupport.count("/grid/report", "\"event\":\"click\"") >= 1
                && GridTestSupport.count("/grid/report", "\"event\":\"fallback\"") >= 1);
        assertTrue(GridTestSupport.count("/grid/report", "\"caseValue\":23") >= 2);
        assertTrue(GridTestSupport.count("/grid/report", "\"reportTag\":\"h-gif\"") >= 1);
    }

    /** A video ad plays muted once the window gives its view a surface; pause; leaving releases the player. */
    @Test
    public void playsVideoAdMutedAndReleasesItOnLeaving() throws Exception {
        Application app = GridTestSupport.start();
        Intent intent = new Intent(app, GridPopActivity.class).putExtra("addata", GridTestSupport.ads(10001).get(0))
                .putExtra("index", 1);
        ActivityController<GridPopActivity> pop = Robolectric.buildActivity(GridPopActivity.class, intent).setup();
        VideoViewController video = (VideoViewController) pop.get().findViewById(ViewIds.video_view);
        AppTestSupport.surfaces(pop.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MediaPlayer player = VideoView.getMediaPlayer(VideoViewController.getVideoView(video));
        assertTrue(player.isPlaying());
        assertTrue(((SeekBar) video.findViewById(ViewIds.video_seekBar)).getProgress() > 0);
        assertTrue(video.findViewById(ViewIds.video_mute).isSelected());

        video.findViewById(ViewIds.play_or_pause).performClick();
        assertFalse(player.isPlaying());
        pop.pause().stop().destroy();
        assertNull(VideoView.getMediaPlayer(VideoViewController.getVideoView(video)));
        assertEquals(View.VISIBLE, video.findViewById(ViewIds.video_cover).getVisibility());
    }
}
