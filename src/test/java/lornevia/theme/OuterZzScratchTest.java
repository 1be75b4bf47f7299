package lornevia.theme;

import com.duapps.ad.*;
import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** Temporary (area outer), deleted before the report. */
@RunWith(RobolectricTestRunner.class)
public class OuterZzScratchTest {
    @BeforeClass
    public static void server() { StandInServer.start(); }

    @Test
    public void cards() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        OuterTestSupport.awaitStrategy(RuntimeEnvironment.getApplication(), 160004);
        final DuNativeAd nativeAd = new DuNativeAd(RuntimeEnvironment.getApplication(), 160004);
        final String[] res = {null};
        nativeAd.setMobulaAdListener(new DuAdListener() {
            public void onAdLoaded(DuNativeAd ad) { res[0] = "loaded " + ad.getTitle(); }
            public void onError(DuNativeAd ad, AdError e) { res[0] = "error " + e.getErrorCode(); }
        });
        nativeAd.load();
        OuterTestSupport.awaitClock(() -> res[0]);
        System.out.println("RESULT " + res[0]);
        for (StandInServer.Recorded r : StandInServer.recorded()) System.out.println("REC " + r);
        AdsFrequency.fsFrequency = 160004;
        new OuterAdCardsTest().cardsShowTheAdAndRegisterClicks();
    }

    @Test
    public void notif() throws Exception {
        AdsFrequency.noFrequency = 160004;
        android.content.IntentFilter f = new android.content.IntentFilter(android.content.Intent.ACTION_USER_PRESENT);
        RuntimeEnvironment.getApplication().registerReceiver(new com.daldato.outerads.ScreenOnReceiver(), f);
        AdsLimitPrefs.recordFirstActiveTime(RuntimeEnvironment.getApplication());
        OuterTestSupport.awaitStrategy(RuntimeEnvironment.getApplication(), 160004);
        new NotificationAdTest().unlockPostsTheAdAsNotification();
    }

    @Test
    public void notifLimit() throws Exception {
        AdsFrequency.noFrequency = 160004;
        android.content.IntentFilter f = new android.content.IntentFilter(android.content.Intent.ACTION_USER_PRESENT);
        RuntimeEnvironment.getApplication().registerReceiver(new com.daldato.outerads.ScreenOnReceiver(), f);
        AdsLimitPrefs.recordFirstActiveTime(RuntimeEnvironment.getApplication());
        new NotificationAdTest().dailyLimitStopsTheNotification();
    }

    @Test
    public void splash() throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        AdsFrequency.spFrequency = 160001;
        AdsLimitPrefs.recordFirstActiveTime(app);
        SplashAdController.getInstance().init(app);
        OuterTestSupport.awaitStrategy(app, 160001);
        final int[] code = {-1};
        final boolean[] fin = {false};
        SplashAdListener l = new SplashAdListener() {
            public void onFinish(boolean b) { fin[0] = true; }
            public void onError(int c) { code[0] = c; }
        };
        org.robolectric.shadows.ShadowLog.stream = System.out;
        OuterAdsLog.debug = true;
        SplashAdController.getInstance().load(l);
        final com.duapps.ad.DuNativeAd ads = new com.duapps.ad.DuNativeAd(app, 160001);
        long t0 = System.currentTimeMillis();
        OuterTestSupport.awaitClock(() -> ads.getTotal() > 0);
        System.out.println("WAITED " + (System.currentTimeMillis() - t0));
        for (int k = 0; k < 100 && ads.getTotal() == 0; k++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(200); }
        System.out.println("WAITED2 " + (System.currentTimeMillis() - t0) + " total " + ads.getTotal());
        System.out.println("TOTAL " + ads.getTotal() + " net " + NetworkUtils2.isNetworkAvailable(app));
        for (StandInServer.Recorded r : StandInServer.recorded()) if (r.path.startsWith("/adunion") || r.path.startsWith("/network")) System.out.println("REC " + r);
        SplashAdController.getInstance().refreshAd();
        System.out.println("CODE " + code[0] + " state " + SplashAdController.getInstance().getState());
        if (code[0] != 1) return;
        org.robolectric.android.controller.ActivityController<com.daldato.outerads.ad.splash.SplashScreenAdActivity> c =
            org.robolectric.Robolectric.buildActivity(com.daldato.outerads.ad.splash.SplashScreenAdActivity.class).setup();
        android.view.View v = ((android.view.ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("VIEW " + v + " title " + ((android.widget.TextView) v.findViewById(AdViewIds.ad_title)).getText());
        System.out.println("COUNT " + AdsLimitPrefs.getSpShowCount(app));
        v.findViewById(AdViewIds.ad_close).performClick();
        System.out.println("FIN " + fin[0] + " finishing " + c.get().isFinishing());
    }

    @Test
    public void grid() throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        AdsFrequency.spFrequency = 160001;
        AdsLimitPrefs.recordFirstActiveTime(app);
        SplashAdController.getInstance().init(app);
        AdConfig3.loadPlacement(app, "{\"grid_priority\": 3, \"sp_priority\": 2}");
        System.out.println("GRIDID " + GridAdScheduler.getGridIdF());
        System.out.println("CACHED " + OuterTestSupport.await(() -> AdCache.isCached(app, GridAdScheduler.getGridIdF())));
        final int[] code = {-1};
        SplashAdListener l = new SplashAdListener() {
            public void onFinish(boolean b) { }
            public void onError(int c) { code[0] = c; }
        };
        OuterAdsLog.debug = true;
        org.robolectric.shadows.ShadowLog.stream = System.out;
        SplashAdController.getInstance().load(l);
        SplashAdController.getInstance().refreshAd();
        System.out.println("CODE " + code[0] + " state " + SplashAdController.getInstance().getState());
        if (code[0] != 1) return;
        org.robolectric.android.controller.ActivityController<com.daldato.outerads.ad.splash.SplashScreenAdActivity> c =
            org.robolectric.Robolectric.buildActivity(com.daldato.outerads.ad.splash.SplashScreenAdActivity.class).setup();
        android.view.View v = ((android.view.ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("VIEW " + v + " count " + AdsLimitPrefs.getSpGridShowCount(app));
        android.widget.TextView t = (android.widget.TextView) v.findViewById(AdViewIds.ad_title);
        System.out.println("TITLE " + (t == null ? null : t.getText()) + " dl " + ((android.widget.TextView) v.findViewById(AdViewIds.ad_dl)).getText());
    }
}
