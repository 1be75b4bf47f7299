package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GridPullTest {

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The pull alarm that the app's start sets asks the server for every grid id and caches the lists. */
    @Test
    public void pullAlarmFetchesAndCachesEachGridId() throws Exception {
        final Application app = GridTestSupport.start();
        AppTestSupport.deliverDueAlarms();
        for (final String sid : new String[]{"sid=10001", "sid=10002", "sid=10003"}) {
            SceneTestSupport.await(sid, () -> GridTestSupport.count("/grid/ads", sid) >= 1);
        }
        final GridAdRequestManager home = GridAdManagerRegistry.getInstance().getManager(10002);
        SceneTestSupport.await("home ads", () -> home.adList.size() == 3);
        assertEquals("com.example.grid.snow", home.adList.get(0).pkgName);
        assertTrue(CacheManager.getInstance(app).get("key_ad_cache_pre10002").data.contains("com.example.grid.bells"));

        // within the protect time nothing is asked again
        long asked = GridTestSupport.count("/grid/ads", "sid=10002");
        GridAdScheduler.pullGridData("test");
        SceneTestSupport.await("worker idle", () -> !home.requesting);
        assertEquals(asked, GridTestSupport.count("/grid/ads", "sid=10002"));
    }

    /** A failed request fills the list from the cached answer and lifts the protect time. */
    @Test
    public void failedPullFallsBackToCache() throws Exception {
        Application app = GridTestSupport.start();
        CacheManager.getInstance(app).put("key_ad_cache_pre10003",
                "{\"sid\":10003,\"list\":[{\"pkgName\":\"com.example.cached\",\"title\":\"Cached\"}]}");
        String url = System.getProperty("standin.url");
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("standin.url", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            final GridAdRequestManager manager = GridAdManagerRegistry.getInstance().getManager(10003);
            manager.requestData();
            SceneTestSupport.await("failure", () -> manager.requestFailed);
            assertEquals("com.example.cached", manager.adList.get(0).pkgName);
            assertEquals(0L, GridPrefs.getPullSuccessTime(app, 10003));
        } finally {
            System.setProperty("standin.url", url);
        }
    }
}
