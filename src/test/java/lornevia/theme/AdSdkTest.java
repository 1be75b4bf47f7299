package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.AdScreen;
import standin.StandInServer;

/** The ad SDK (com.duapps.ad) through its caches, networks and strategy pull. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AdPriorityHandler.serverUrl = StandInServer.start() + "/adunion/slot/getSrcPrio?";
    }

    /** Runs the main looper with its clock in step with real time until what is non-null/true, at most ~8 s. */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = what.get();
            if ((value != null && !Boolean.FALSE.equals(value)) || i == 800) {
                return value;
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the pull that DuAdNetwork.init scheduled at the app's start: it stores logPriority after every sid's priority. */
    static void awaitStrategy(Application app) throws InterruptedException {
        assertTrue(await(() -> AdSdkConfig.getInstance(app).getReportLevel() == 3));
    }

    /** A network cache's callback that records each outcome as "ok NETWORK", "error NETWORK" or "timeout NETWORK". */
    static ChannelCallback recordTo(final List<String> outcomes) {
        return new ChannelCallback() {
            @Override
            public void onLoadSuccess(String network, boolean notifyErrors) {
                outcomes.add("ok " + network);
            }

            @Override
            public void onLoadError(String network, boolean notifyErrors) {
                outcomes.add("error " + network);
            }

            @Override
            public void onLoadTimeout(String network, boolean notifyErrors) {
                outcomes.add("timeout " + network);
            }
        };
    }

    /** Records what a DuNativeAd tells its listener. */
    static class Recorder extends DuAdListener {
        volatile DuNativeAd loaded;
        volatile AdError error;
        int clicks;
        int displays;
        int dismissals;

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            loaded = ad;
        }

        @Override
        public void onError(DuNativeAd ad, AdError e) {
            error = e;
        }

        @Override
        public void onClick(DuNativeAd ad) {
            clicks++;
        }

        @Override
        public void onAdDisplayed(DuNativeAd ad) {
            displays++;
        }

        @Override
        public void onAdDismissed(DuNativeAd ad) {
            dismissals++;
        }
    }

    /** The strategy's first network that fills hands out its ad; a placement no network fills gets NO_FILL. */
    @Test
    public void loadServesTheFirstFillingNetworkOfTheStrategy() throws Exception {
        awaitStrategy(app);
        assertEquals("admob#download#buzz", AdSdkConfig.getInstance(app).getPriority(AdConfig.themeItemSid));

        DuNativeAd ad = new DuNativeAd(app, AdConfig.themeItemSid, 1);
        Recorder recorder = new Recorder();
        ad.setMobulaAdListener(recorder);
        ad.load();
        assertNotNull(await(() -> recorder.loaded));
        NativeAdData data = ad.getDuAdData();
        assertEquals("admob", data.getNetworkName());
        assertEquals(4, ad.getAdChannelType());
        assertEquals("Frosty Photo Editor", ad.getTitle());
        assertEquals("Install", ad.getCallToAction());
        assertNotNull(ad.getImageUrl());
        assertNull(recorder.error);
        // showing it registers its view, which is no click
        data.registerView(null);
        assertTrue(await(() -> reported("\"key\":\"register\"", "\"sid\":" + AdConfig.themeItemSid)));
    }

    /** The stats records the SDK sent to its stats server so far. */
    static List<String> stats() {
        List<String> out = new ArrayList<>();
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            if (r.path.equals("/adunion/stat")) {
                out.add(r.body);
            }
        }
        return out;
    }

    static boolean reported(String... parts) {
        for (String record : stats()) {
            boolean all = true;
            for (String part : parts) {
                all &= record.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Error path: every listed network answers no fill (this sid has no unit ids), so the listener hears NO_FILL. */
    @Test
    public void loadReportsNoFillWhenEveryListedNetworkFails() throws Exception {
        int sid = AdConfig.tcppSid;
        awaitStrategy(app);
        AdSdkConfig.getInstance(app).setPriority(sid, "admobis#fbis");
        DuNativeAd ad = new DuNativeAd(app, sid, 1);
        Recorder recorder = new Recorder();
        ad.setMobulaAdListener(recorder);
        ad.load();
        assertEquals(AdError.NO_FILL, await(() -> recorder.error));
        assertNull(recorder.loaded);
        assertNull(ad.getDuAdData());
    }

    /** A slow network: the load ends in TIME_OUT_ERROR, and the network's late ad serves the next load. */
    @Test
    public void slowNetworkTimesOutAndItsLateAdServesTheNextLoad() throws Exception {
        awaitStrategy(app);
        int sid = 160098;
        addPlacement(sid, "amisids", "admob-slow", "admobis");
        AdSdkConfig.getInstance(app).setAdmobIsTimeout(sid, 500);
        DuNativeAd ad = new DuNativeAd(app, sid, 1);
        Recorder recorder = new Recorder();
        ad.setMobulaAdListener(recorder);
        ad.load();
        assertEquals(AdError.TIME_OUT_ERROR, await(() -> recorder.error));
        assertNull(recorder.loaded);
        // the stand-in network answers 1.5 s late
        assertTrue(await(() -> ad.getTotal() == 1));
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(recorder.loaded);
        assertEquals("admobis", ad.getDuAdData().getNetworkName());
    }

    /** A network cache loads what its network answers, drops expired ads, hands them out and reports each take. */
    @Test
    public void downloadCacheLoadsDropsExpiredAdsAndReports() throws Exception {
        AdSdkConfig.getInstance(app).setLogPriority(3);
        int sid = AdConfig.installFragmentSid;
        DownloadCacheManager cache = new DownloadCacheManager(app, sid, 3000);
        final List<String> outcomes = new ArrayList<>();
        cache.config = recordTo(outcomes);
        cache.load();
        await(() -> !outcomes.isEmpty());
        assertEquals("[ok download]", outcomes.toString());
        // the server lists four ads, one fetched two hours ago
        assertEquals(3, cache.getMaxCount());
        NativeAdData ad = (NativeAdData) cache.getAd();
        assertEquals("Snow Globe Live Wallpaper", ad.getTitle());
        assertEquals(1, ad.getAdType());
        assertEquals(2, cache.getMaxCount());
        assertTrue(await(() -> reported("\"dlgr\"", "\"OK\"", "\"sid\":" + sid)));
        assertTrue(await(() -> reported("\"dle\"", "\"co\":200", "\"sid\":" + sid)));
    }

    /** The pull scheduled at the app's start stores each sid's priority and wait times and the flags; a pull queues the next; a failed pull keeps them. */
    @Test
    public void strategyPullStoresThePriorityAndAFailedPullKeepsIt() throws Exception {
        AdSdkConfig config = AdSdkConfig.getInstance(app);
        int sid = AdConfig.installFragmentSid;
        awaitStrategy(app);
        assertEquals("download#admobis#fbis", config.getPriority(sid));
        assertEquals(3000, config.getDownloadWeight(sid));
        AdPriorityHandler handler = new AdPriorityHandler(app);
        handler.sendEmptyMessage(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> handler.hasMessages(5)));

        String server = AdPriorityHandler.serverUrl;
        AdPriorityHandler.serverUrl = "http://127.0.0.1:1/adunion/slot/getSrcPrio?";
        try {
            handler.removeMessages(5);
            handler.sendEmptyMessage(5);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(await(() -> reported("\"srce\"", "\"co\":-1")));
            assertEquals("download#admobis#fbis", config.getPriority(sid));
            assertTrue(await(() -> handler.hasMessages(5)));
        } finally {
            AdPriorityHandler.serverUrl = server;
        }
    }

    /** A pull the server answers with an error status (404) still queues the next. */
    @Test
    public void pullAnsweredWithAnErrorStatusQueuesTheNext() throws Exception {
        awaitStrategy(app);
        AdPriorityHandler handler = new AdPriorityHandler(app);
        String server = AdPriorityHandler.serverUrl;
        AdPriorityHandler.serverUrl = server.replace("/adunion/slot/getSrcPrio?", "/no-such-route?");
        try {
            handler.sendEmptyMessage(5);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(await(() -> reported("\"srce\"", "\"co\":404")));
            assertTrue(await(() -> handler.hasMessages(5)));
        } finally {
            AdPriorityHandler.serverUrl = server;
        }
    }

    /** Showing, clicking and closing a handed-out ad reach the DuAdListener and the stats. */
    @Test
    public void showClickAndCloseReachTheListenerAndTheStats() throws Exception {
        awaitStrategy(app);
        AdSdkConfig.getInstance(app).setPriority(AdConfig.outerSid, "admobis");
        DuNativeAd ad = new DuNativeAd(app, AdConfig.outerSid, 1);
        Recorder recorder = new Recorder();
        ad.setMobulaAdListener(recorder);
        ad.load();
        assertNotNull(await(() -> recorder.loaded));
        assertEquals(14, ad.getAdChannelType());

        ad.getDuAdData().registerView(null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdScreen.class.getName(), shown.getComponent().getClassName());
        ActivityController<AdScreen> screen = Robolectric.buildActivity(AdScreen.class, shown).setup();
        assertEquals(1, recorder.displays);
        ViewGroup page = (ViewGroup) screen.get().findViewById(android.R.id.content);
        ((ViewGroup) page.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(1, recorder.clicks);
        screen.destroy();
        assertEquals(1, recorder.dismissals);
        // each event of the interstitial is reported as itself
        for (String event : new String[]{"isshow", "isclick", "isclose"}) {
            assertTrue(event, await(() -> reported("\"key\":\"" + event + "\"", "\"sid\":" + AdConfig.outerSid)));
        }
    }

    /** An interstitial cache of two: each ad it hands out shows the interstitial loaded for it. */
    @Test
    public void interstitialCacheHandsOutEachLoadedAd() throws Exception {
        awaitStrategy(app);
        int sid = 160096;
        addPlacement(sid, "amisids", "admob-pair", "admobis");
        AdmobInterstitialCache cache = new AdmobInterstitialCache(app, sid, 3000, 2);
        cache.load();
        assertTrue(await(() -> cache.getMaxCount() == 2));
        ((NativeAdData) cache.getAd()).registerView(null);
        ((NativeAdData) cache.getAd()).registerView(null);
        assertEquals(AdScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    /** The avoc network: the Avocarrot controller's pool loads the placement's ads from Avocarrot's server. */
    @Test
    public void avocPlacementServesAnAvocarrotAd() throws Exception {
        awaitStrategy(app);
        int sid = 160097;
        AdSdkConfig.getInstance(app).setPriority(sid, "avoc");
        DuNativeAd ad = new DuNativeAd(app, sid, 2);
        Recorder recorder = new Recorder();
        ad.setMobulaAdListener(recorder);
        ad.load();
        assertNotNull(await(() -> recorder.loaded));
        assertEquals("avoc", ad.getDuAdData().getNetworkName());
        assertEquals("Hot Cocoa Timer", ad.getTitle());
        assertEquals(1, ad.getTotal());
        assertTrue(await(() -> reported("\"avoce\"", "\"co\":200", "\"sid\":" + sid)));
    }

    /** The i2wb network: a placement listing I2W display placements gets the video-ad SDK's display ad (BannerCache, DisplayAd, TorrobexNativeAd). */
    @Test
    public void i2wbPlacementServesTheVideoAdSdksDisplayAd() throws Exception {
        awaitStrategy(app);
        int sid = 160099;
        addPlacement(sid, "i2wbids", "theme_display", "i2wb");
        DuNativeAd ad = new DuNativeAd(app, sid, 1);
        Recorder recorder = new Recorder();
        ad.setMobulaAdListener(recorder);
        ad.load();
        assertNotNull(await(() -> recorder.loaded));
        assertTrue(ad.getDuAdData() instanceof TorrobexNativeAd);
        assertEquals("i2wb", ad.getDuAdData().getNetworkName());
        assertTrue(StandInServer.recorded().toString().contains("/i2w/cdn/1/adlist"));
    }

    /** Adds placement sid to the app's ad config with one unit under unitsKey, its strategy only network. */
    private void addPlacement(int sid, String unitsKey, String unit, String network) throws Exception {
        org.json.JSONObject root = new org.json.JSONObject(AdConfig.configJson);
        root.getJSONArray("native").put(new org.json.JSONObject().put("pid", sid)
                .put(unitsKey, new org.json.JSONArray().put(unit)));
        AdConfigManager.getInstance(app).init(root.toString());
        AdSdkConfig.getInstance(app).setPriority(sid, network);
    }
}
