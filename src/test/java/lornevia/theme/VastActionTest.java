package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VastActionTest {
    private Application app;
    private String base;
    private ExecutorService executor;
    private RequestSender sender;

    /** Before the app starts, so the SDK's server settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        base = StandInServer.start();
        executor = Executors.newSingleThreadExecutor();
        EventDispatcher dispatcher = new EventDispatcher();
        AdContext adContext = new AdContext(app, dispatcher, 0, new PrefixedCache(SdkStorage.getInstance(app).getCachePrefix()),
                new ConsentManager(app, dispatcher, PreferenceManager.getDefaultSharedPreferences(app)));
        sender = new RequestSender(executor, adContext);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /** Runs the VAST action a provider reply asks for and returns what it reports back. */
    private JSONObject runVastAction(String document) throws Exception {
        JSONObject reply = new JSONObject().put("retValue", new JSONObject()
                .put("action", "HTTP").put("method", "GET").put("type", "VAST")
                .put("url", base + "/vast/" + document).put("callback", "onVast")
                .put("inspector", new JSONObject().put("url", base + "/track/vast-report")));
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        new ActionFactory(app, sender, 0, reply, (action, data, entry) -> result.set(data), new EventDispatcher()).execute();
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotNull(document + " answered", result.get());
        return result.get();
    }

    private static List<String> urls(JSONArray tracking, String event) throws Exception {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < tracking.length(); i++) {
            if (event.equals(tracking.getJSONObject(i).getString("event"))) {
                out.add(tracking.getJSONObject(i).getString("url"));
            }
        }
        return out;
    }

    @Test
    public void wrapperChainBecomesOneAdWithItsMediaTrackingAndClicks() throws Exception {
        JSONObject result = runVastAction("wrapper1.xml");
        assertEquals("OK", result.getJSONObject("result").getString("value"));
        JSONObject ad = result.getJSONObject("data");
        assertEquals(-1, ad.getInt("error_code"));
        assertEquals(15500, ad.getLong("duration"));
        assertEquals(5000, ad.getLong("skip_offset"));
        assertEquals(base + "/landing?ad=inline-1", ad.getString("click_through"));
        assertTrue(result.getString("rawVAST").contains("inline-1"));

        // Only the playable mp4 is kept.
        JSONArray files = ad.getJSONArray("media_files");
        assertEquals(1, files.length());
        assertEquals(base + "/media/clip.mp4", files.getJSONObject(0).getString("url"));

        JSONArray tracking = ad.getJSONArray("tracking");
        assertEquals(3, urls(tracking, "impression").size());
        assertEquals(3, urls(tracking, "click").size());
        assertEquals(3, urls(tracking, "start").size());
        JSONObject progress = tracking.getJSONObject(0);
        for (int i = 0; i < tracking.length(); i++) {
            if ("progress".equals(tracking.getJSONObject(i).getString("event"))) {
                progress = tracking.getJSONObject(i);
            }
        }
        assertEquals(10, progress.getLong("offset"));
        assertTrue(progress.getBoolean("percent"));

        // Every document fetched is reported to the inspector.
        long reports = StandInServer.recorded().stream().filter(r -> r.path.equals("/track/vast-report")).count();
        assertTrue(reports >= 3);
    }

    @Test
    public void wrapperWithoutAdTagUriEndsWithCode101() throws Exception {
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        VastActionParser.handleVastResponse(new VastActionAd(), sender, base + "/vast/wrapper1.xml", null,
                "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>x</AdSystem></Wrapper></Ad></VAST>",
                new VastCallback() {
                    @Override
                    public void onSuccess(JSONObject payload, String payloadStr) {
                        result.set(payload);
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject payload) {
                        result.set(new JSONObject());
                    }
                });
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(101, result.get().optInt("error_code"));
    }

    @Test
    public void badDocumentFailsWithItsErrorCodeAndErrorUrls() throws Exception {
        JSONObject broken = runVastAction("broken.xml");
        assertEquals("FAIL", broken.getJSONObject("result").getString("value"));
        assertEquals(101, broken.getJSONObject("data").getInt("error_code"));

        JSONObject noAd = runVastAction("noad.xml");
        assertEquals(101, noAd.getJSONObject("data").getInt("error_code"));
        assertEquals(1, urls(noAd.getJSONObject("data").getJSONArray("tracking"), "error").size());

        JSONObject lost = runVastAction("wrapper-lost.xml");
        assertEquals("FAIL", lost.getJSONObject("result").getString("value"));
        assertEquals("404", lost.getJSONObject("error").getString("value"));
    }
}
