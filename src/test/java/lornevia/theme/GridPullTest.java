package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dl.shell.grid.PeriodPullReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GridPullTest {

    /** The pull broadcast asks the server for every grid id and caches the lists. */
    @Test
    public void pullBroadcastFetchesAndCachesEachGridId() throws Exception {
        final Application app = GridTestSupport.start();
        app.sendBroadcast(new Intent("pull_ad_action_" + app.getPackageName()).setClass(app, PeriodPullReceiver.class));
        SceneTestSupport.await("three pulls", () -> GridTestSupport.count("/grid/ads", "sid=1000") == 3);
        final GridAdRequestManager home = GridAdManagerRegistry.getInstance().getManager(10002);
        SceneTestSupport.await("home ads", () -> home.adList.size() == 3);
        assertEquals("com.example.grid.snow", home.adList.get(0).pkgName);
        assertTrue(CacheManager.getInstance(app).get("key_ad_cache_pre10002").data.contains("com.example.grid.bells"));

        // within the protect time nothing is asked again
        GridAdScheduler.pullGridData("test");
        SceneTestSupport.await("worker idle", () -> !home.requesting);
        assertEquals(3, GridTestSupport.count("/grid/ads", "sid=1000"));
    }

    /** A failed request fills the list from the cached answer and lifts the protect time. */
    @Test
    public void failedPullFallsBackToCache() throws Exception {
        Application app = GridTestSupport.start();
        CacheManager.getInstance(app).put("key_ad_cache_pre10003",
                "{\"sid\":10003,\"list\":[{\"pkgName\":\"com.example.cached\",\"title\":\"Cached\"}]}");
        String url = System.getProperty("standin.url");
        System.setProperty("standin.url", "http://127.0.0.1:9/nothing");
        try {
            final GridAdRequestManager manager = GridAdManagerRegistry.getInstance().getManager(10003);
            manager.requestData();
            SceneTestSupport.await("failure", () -> manager.requestFailed);
            assertEquals("com.example.cached", manager.adList.get(0).pkgName);
            assertEquals(0L, GridPrefs.getPullSuccessTime(app, 10003));
        } finally {
            System.setProperty("standin.url", url);
        }
        assertTrue(StandInServer.baseUrl() != null);
    }
}
