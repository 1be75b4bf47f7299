package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dl.shell.common.download.AdData;
import com.dl.shell.video.gif.ShadowGifMovie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public class GridAdViewTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The full-screen grid card shows a gif ad playing, on the big card. */
    @Test
    public void cardShowsAGifAdPlaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AdData gif = GridTestSupport.ads(10002).get(1);
        GifDownloader.getInstance().download(app.getPackageName(), gif.thirdGifUrl, null);
        SceneTestSupport.await("gif", () -> GifDownloader.getInstance().isDownloaded(gif.thirdGifUrl));

        GridAdView big = new GridAdView(activity, new GridAdLauncher(activity, gif));
        activity.setContentView(big);
        assertEquals(View.VISIBLE, big.findViewById(AdViewIds.gif_view).getVisibility());
        assertEquals(View.VISIBLE, big.findViewById(AdViewIds.gif).getVisibility());
        assertEquals(View.GONE, big.findViewById(AdViewIds.video_view).getVisibility());
        View frames = big.findViewById(AdViewIds.gif);
        shadowOf(Looper.getMainLooper()).idle();
        int first = GridTestSupport.middleColor(frames);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(first, GridTestSupport.middleColor(frames));
    }
}
