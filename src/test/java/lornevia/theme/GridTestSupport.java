package lornevia.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.dl.shell.common.download.AdData;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import standin.StandInServer;

/**
 * Helpers of the grid tests: the grid singletons that Robolectric keeps between tests are dropped
 * and the grid started again on this test's application; ads are read from the stand-in server's
 * data.
 */
public final class GridTestSupport {
    private GridTestSupport() {
    }

    /** Starts the stand-in server; the grid (started by the app) gets fresh singletons, Wi-Fi and storage. */
    public static Application start() {
        StandInServer.start();
        SceneTestSupport.dropSingletons(GridAdManagerRegistry.class, CacheManager.class, GifDownloader.class,
                VideoDownloader.class, HomeSceneController.class, BroadcastSender.class);
        SceneTestSupport.setStatic(ImageLoaderProvider.class, "loader", null);
        // the worker looper of an earlier test may have been reset under its waiting thread
        HandlerThread worker = new HandlerThread("grid-test-worker");
        worker.start();
        SceneTestSupport.setStatic(ThreadUtils.class, "workerThread", worker);
        SceneTestSupport.setStatic(ThreadUtils.class, "workerHandler", new Handler(worker.getLooper()));
        Application app = RuntimeEnvironment.getApplication();
        SceneTestSupport.setStatic(HomeSceneConfig.class, "context", app);
        SceneTestSupport.setStatic(GridConfigHelper.class, "context", app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        StandInServer.clearRecorded();
        return app;
    }

    public static void setNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** The colour at the middle of v as it draws now (a gif view: its frame of this time). */
    public static int middleColor(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** The ads of grid id sid as the stand-in server lists them. */
    public static List<AdData> ads(int sid) throws Exception {
        java.net.URL url = new java.net.URL(StandInServer.baseUrl() + "/grid/ads?sid=" + sid);
        String body = new String(url.openStream().readAllBytes(), "UTF-8");
        return new AdListParser("test", new JSONObject(body), "test").ads;
    }

    /** Requests made to the stand-in server whose path starts with path. */
    public static long count(String path, String contains) {
        long n = 0;
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            if (r.path.startsWith(path) && (r.query + " " + r.body).contains(contains)) {
                n++;
            }
        }
        return n;
    }
}
