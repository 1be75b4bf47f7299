package com.elderix.sdk.triggerresponse.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.elderix.sdk.model.actions.TriggerResponse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lornevia.theme.SdkStorage;
import lornevia.theme.AdContext;
import lornevia.theme.AdData2;
import lornevia.theme.ConsentManager;
import lornevia.theme.EventDispatcher;
import lornevia.theme.EventType2;
import lornevia.theme.HandlerFactory;
import lornevia.theme.MacroConfig;
import lornevia.theme.NetworkType2;
import lornevia.theme.PrefixedCache;
import lornevia.theme.RequestParams2;
import lornevia.theme.SdkEnvironment;
import lornevia.theme.TrackingEnv;
import lornevia.theme.TrackingManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TriggerResponseTest {
    private Application app;
    private String base;
    private ExecutorService executor;
    private RequestParams2 macros;
    private int networkType = NetworkType2.WIFI;

    /** Before the app starts, so the SDK's server settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        base = StandInServer.start();
        StandInServer.clearRecorded();
        executor = Executors.newSingleThreadExecutor();
        // The SDK's macro values, built as AdManager builds its context.
        EventDispatcher dispatcher = new EventDispatcher();
        macros = new AdContext(app, dispatcher, 0, new PrefixedCache(SdkStorage.getInstance(app).getCachePrefix()),
                new ConsentManager(app, dispatcher, PreferenceManager.getDefaultSharedPreferences(app))).getRequestParams();
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /** The environment the SDK hands trigger responses: app, lock, executor, network and macros. */
    private TrackingEnv env(String macroConfig) throws Exception {
        final Object lock = new Object();
        final ConcurrentHashMap<String, Boolean> flags = new ConcurrentHashMap<String, Boolean>();
        SdkEnvironment host = (SdkEnvironment) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SdkEnvironment.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext": return app;
                        case "getSyncLock": return lock;
                        case "getSessionFlags": return flags;
                        case "getExecutorService": return executor;
                        case "getNetworkType": return networkType;
                        case "getStorage": return macros;
                        case "getExtraParams": return new HashMap<String, String>();
                        default: return null;
                    }
                });
        TrackingEnv env = new TrackingEnv(host);
        env.setConfig(MacroConfig.fromJson(macroConfig));
        return env;
    }

    /** The response as the event handler receives it: through a Bundle's Parcel. */
    private static TriggerResponse carried(TriggerResponse response) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("response", response);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(TriggerResponse.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable("response");
    }

    private Intent nextOpened() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The tracking requests the stand-in server got (other traffic of the app is left out). */
    private static List<StandInServer.Recorded> tracked() {
        List<StandInServer.Recorded> out = new java.util.ArrayList<StandInServer.Recorded>();
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            if (r.path.startsWith("/track/")) {
                out.add(r);
            }
        }
        return out;
    }

    private List<StandInServer.Recorded> awaitRecorded(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        List<StandInServer.Recorded> recorded;
        while ((recorded = tracked()).size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return recorded;
    }

    private static JSONObject fetchAd(String base, int adId) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/i2w/cdn/1/adlist").openConnection();
        String body = new String(conn.getInputStream().readAllBytes(), "UTF-8");
        JSONObject list = new JSONObject(body);
        JSONArray ads = list.has("ads") ? list.getJSONArray("ads") : list.getJSONArray("list");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).optInt("ad_id") == adId) {
                return ads.getJSONObject(i);
            }
        }
        throw new AssertionError("no ad " + adId);
    }

    @Test
    public void eachHandlerOpensOrTracksWhatItsJsonSays() throws Exception {
        // Redirect: the ad's click trigger, carried as a Parcelable, opens its value.
        JSONObject adJson = fetchAd(base, 2001);
        AdData2 ad = AdData2.fromJson(adJson);
        TriggerResponse click = carried(ad.getTriggerResponse("*", EventType2.CLICK));
        assertTrue(click instanceof RedirectHandler);
        click.a(env("{}"));
        assertEquals(adJson.getJSONObject("triggers").getJSONObject("*").getJSONObject("click").getString("value"),
                nextOpened().getDataString());

        // Install: a package name opens its store page.
        TriggerResponse install = carried(HandlerFactory.createFromJson(false,
                new JSONObject().put("action", "install").put("value", "com.cyrilor.funnykeyboard")));
        install.a(env("{}"));
        assertEquals("market://details?id=com.cyrilor.funnykeyboard", nextOpened().getDataString());

        // Third-party tracking: urls and posts are sent with their macros expanded.
        TriggerResponse tracking = carried(HandlerFactory.createFromJson(false, new JSONObject()
                .put("action", "TRACKING")
                .put("value", new JSONArray().put(base + "/track/imp?placement=%%PLACEMENT%%&os=__OS_TYPE__"))
                .put("posts", new JSONArray().put(new JSONObject().put("url", base + "/track/post")
                        .put("payload", new JSONObject().put("placement", "%%PLACEMENT%%"))))));
        tracking.a(env("{\"PLACEMENT\":\"theme_display\"}"));
        List<StandInServer.Recorded> sent = awaitRecorded(2);
        StandInServer.Recorded get = sent.get(0).method.equals("GET") ? sent.get(0) : sent.get(1);
        StandInServer.Recorded post = sent.get(0).method.equals("POST") ? sent.get(0) : sent.get(1);
        assertEquals("placement=theme_display&os=0", get.query);
        assertEquals("/track/post", post.path);
        assertEquals("theme_display", new JSONObject(post.body).getString("placement"));

        // Custom: opens its data and tracks its urls; a CUSTOM response's click url is its data.
        StandInServer.clearRecorded();
        TriggerResponse custom = carried(HandlerFactory.createFromJson(false, new JSONObject()
                .put("action", "CUSTOM")
                .put("value", new JSONObject().put("data", base + "/landing")
                        .put("tracking", new JSONArray().put(base + "/track/custom")))));
        assertEquals(base + "/landing", custom.a());
        custom.a(env("{}"));
        assertEquals(base + "/landing", nextOpened().getDataString());
        assertEquals("/track/custom", awaitRecorded(1).get(0).path);

        // Common: nothing is opened or sent, and the environment is released.
        TrackingEnv commonEnv = env("{\"PLACEMENT\":\"x\"}");
        HandlerFactory.createFromTrigger(EventType2.MUTE, true).a(commonEnv);
        assertNull(commonEnv.getConfig());
        assertNull(nextOpened());
    }

    @Test
    public void macroValueWithDollarSignIsSentAsItIs() throws Exception {
        TrackingManager.track(env("{\"PLACEMENT\":\"deal$5\"}"), new String[] {base + "/track/imp?placement=%%PLACEMENT%%"}, null);
        assertEquals("placement=deal$5", awaitRecorded(1).get(0).query);
    }

    @Test
    public void installWithAnHttpsAddressOpensIt() throws Exception {
        String url = "https://play.google.com/store/apps/details?id=com.cyrilor.funnykeyboard";
        TriggerResponse install = carried(HandlerFactory.createFromJson(false,
                new JSONObject().put("action", "install").put("value", url)));
        install.a(env("{}"));
        assertEquals(url, nextOpened().getDataString());
    }

    @Test
    public void trackingWrittenWhileOfflineIsSentOnTheNextDispatch() throws Exception {
        networkType = NetworkType2.NONE;
        TrackingEnv env = env("{}");
        TrackingManager.track(env, new String[] {base + "/track/offline"}, null);
        File[] pending = env.getTrackingDir().listFiles();
        assertEquals(1, pending.length);
        assertEquals("GET\t" + base + "/track/offline", new String(java.nio.file.Files.readAllBytes(pending[0].toPath()), "UTF-8"));

        networkType = NetworkType2.WIFI;
        TrackingManager.dispatchPending(env);
        assertEquals("/track/offline", awaitRecorded(1).get(0).path);
        long deadline = System.currentTimeMillis() + 5000;
        while (env.getTrackingDir().listFiles().length > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0, env.getTrackingDir().listFiles().length);
    }
}
