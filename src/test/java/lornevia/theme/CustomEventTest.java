package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.HouseCardEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A provider's CUSTOM_EVENT reply names an adapter class: the SDK builds it by reflection, it
 * loads its card, the card shows as the ad's view and its click and impression reach the host.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {
    /** Before the app starts, so the SDK's server settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theNamedAdapterLoadsShowsAndReportsToTheHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTypeRegistryTest.startSdk(activity);
        JSONObject reply = new JSONObject().put("retValue", new JSONObject()
                .put("action", "CUSTOM_EVENT").put("type", "CARD").put("class_name", "HouseCardEvent")
                .put("server_extra", new JSONObject().put("title", "Golden Christmas")).put("callback", "onCard"));
        final AtomicReference<CacheEntry2> loaded = new AtomicReference<CacheEntry2>();
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        new ActionFactory(activity, null, 1, reply, (func, data, entry) -> {
            result.set(data);
            loaded.set(entry);
        }, new EventDispatcher()).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the adapter loaded", loaded.get());
        assertEquals("OK", result.get().getJSONObject("result").getString("value"));
        assertEquals("Golden Christmas", HouseCardEvent.lastServerExtras.get("title"));

        // the provider's profile takes the loaded adapter as its creative, and shows its card
        AdData2 ad = AdData2.fromJson(new JSONObject().put("ad_id", 9030).put("campaign_id", "v9030").put("creative_id", 9130)
                .put("unit_id", 21).put("provider_id", 1).put("format", "CARD_CUSTOM").put("billing_type", "CPD")
                .put("assets", new JSONObject()));
        ad.setCreative((CustomEventAdapter) loaded.get().getValue());
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        AdEventSink sink = (AdEventSink) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdEventSink.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        AdView2 view = AdTypeRegistry.getHandler(ad.getFormat()).create(activity, ViewType.STREAM, ad, sink);
        assertEquals(ExternalAdView.class, view.getClass());
        view.markSizeApplied(new CEAdSize(activity, CEAdSize.FULL, CEAdSize.AUTO));
        view.attachActivity(activity);
        activity.setContentView(view.getContentView());
        shadowOf(Looper.getMainLooper()).idle();
        TextView card = (TextView) ((CustomEventAdapter) loaded.get().getValue()).getView();
        assertTrue(card.isShown());
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sink's custom-event impression and click
        assertTrue(events.toString(), events.contains("reportSignal") && events.contains("onError"));
    }
}
