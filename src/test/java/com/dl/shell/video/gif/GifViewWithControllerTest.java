package com.dl.shell.video.gif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import lornevia.theme.GifDownloader;
import lornevia.theme.GridTestSupport;
import lornevia.theme.SceneTestSupport;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public class GifViewWithControllerTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The gif downloads, plays its loops, then gives way to the cover. */
    @Test
    public void downloadsGifPlaysLoopsThenShowsCover() throws Exception {
        GridTestSupport.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GifViewWithController view = new GifViewWithController(activity);
        activity.setContentView(view);
        view.setCount(1);
        final String url = StandInServer.baseUrl() + "/grid/media/anim.gif";
        view.setGifUrl(url);
        SceneTestSupport.await("gif shown", () -> view.gifView.getVisibility() == View.VISIBLE);
        assertEquals(2, view.getDisplayCase());
        assertEquals(View.GONE, view.cover.getVisibility());

        Canvas canvas = new Canvas(Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888));
        view.gifView.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.gifView.draw(canvas);
        assertEquals(View.GONE, view.gifView.getVisibility());
        assertEquals(View.VISIBLE, view.cover.getVisibility());
        assertEquals(false, GifDownloader.getInstance().isDownloading(url));
    }
}
