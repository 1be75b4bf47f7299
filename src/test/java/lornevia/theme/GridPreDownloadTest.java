package lornevia.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.dl.shell.common.download.AdData;
import com.dl.shell.grid.NetworkConnectChangedReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GridPreDownloadTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * On a change to Wi-Fi (the receiver the app's start registers) the cached ads' video and gifs
     * download; a partial video is resumed.
     */
    @Test
    public void networkChangeDownloadsVideoAndGifsResumingPartialFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int sid : new int[]{10001, 10002}) {
            String body = new String(new URL(StandInServer.baseUrl() + "/grid/ads?sid=" + sid).openStream().readAllBytes(), "UTF-8");
            CacheManager.getInstance(app).put("key_ad_cache_pre" + sid, body);
        }
        final AdData video = GridTestSupport.ads(10001).get(0);
        final AdData gif = GridTestSupport.ads(10002).get(1);
        File partial = new File(VideoDownloader.getInstance().getFilePath(video.thirdVideoUrl) + ".tmp_" + app.getPackageName());
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write("XXXX".getBytes("UTF-8"));
        }

        GridTestSupport.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SceneTestSupport.await("downloads", () -> VideoDownloader.getInstance().isDownloaded(video.thirdVideoUrl)
                && GifDownloader.getInstance().isDownloaded(gif.thirdGifUrl));

        byte[] full = Files.readAllBytes(new File("stubs/standin/data/grid/clip.mp4").toPath());
        byte[] got = Files.readAllBytes(new File(VideoDownloader.getInstance().getFilePath(video.thirdVideoUrl)).toPath());
        assertEquals("XXXX", new String(got, 0, 4, "UTF-8"));
        assertArrayEquals(Arrays.copyOfRange(full, 4, full.length), Arrays.copyOfRange(got, 4, got.length));
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/data/grid/anim.gif").toPath()),
                Files.readAllBytes(new File(GifDownloader.getInstance().getFilePath(gif.thirdGifUrl)).toPath()));
        assertFalse(partial.exists());
        // the receiver takes one change only
        assertFalse(NetworkConnectChangedReceiver.registered);
    }
}
