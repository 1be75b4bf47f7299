package lornevia.theme;

import static com.torrobex.sdk.RewardedVideoAdTest.configApplied;
import static com.torrobex.sdk.RewardedVideoAdTest.find;
import static com.torrobex.sdk.RewardedVideoAdTest.recording;
import static com.torrobex.sdk.RewardedVideoAdTest.requested;
import static com.torrobex.sdk.RewardedVideoAdTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrobex.sdk.DisplayAd;
import com.torrobex.sdk.__AdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The ad config names a custom-event unit for the "custom" placements: on a request there the
 * mediation provider's script names the unit's adapter class, the SDK builds it by reflection,
 * the adapter loads its card, the card shows as the ad's view, and the adapter's impression and
 * click reach the tracking and the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {
    /** Before the app starts, so the SDK's server settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theConfiguredAdapterLoadsShowsAndReportsToTheListener() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        assertTrue(configApplied(activity));
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        DisplayAd display = new DisplayAd(activity, "theme_custom");
        display.setAdListener(recording(__AdListener.class, events));
        display.loadAd(20000);
        boolean loaded = until(() -> !events.isEmpty(), 25000) && events.contains("onAdLoaded");
        assertTrue(events.toString(), loaded);

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(display.getView());
        // the adapter's card, with the title of the server's extras
        TextView card = (TextView) find(display.getView(), TextView.class);
        assertEquals("Golden Christmas", card.getText().toString());
        screen.windowFocusChanged(true);
        assertTrue(events.toString(), until(() -> events.contains("onAdImpression"), 5000));
        assertTrue(until(() -> requested("/track/custom_event_impression/9030"), 5000));

        // a tap on the adapter's card
        card.performClick();
        assertTrue(events.toString(), until(() -> events.contains("onAdClicked"), 5000));
        assertTrue(until(() -> requested("/track/click/9030"), 5000));
    }

    /** A unit whose adapter class is missing is resolved once; the caller gets its error. */
    @Test
    public void aUnitWithoutItsAdapterClassIsResolvedOnceAndTheCallerGetsAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        DisplayAd display = new DisplayAd(activity, "theme_custom_missing");
        AdManager manager = AdManager.getInstance(activity.getApplication());
        assertTrue(configApplied(activity));
        final AtomicInteger resolved = new AtomicInteger();
        manager.getAdContext().getEventDispatcher().addHandler(new EventHandler() {
            public List<EventType> getEventTypes() {
                return Collections.singletonList(EventType.DATA_UNIT_RESOLVE_COMPLETE);
            }

            public void onEvent(Bundle event) {
                resolved.incrementAndGet();
            }
        });
        display.setAdListener(recording(__AdListener.class, events));
        display.loadAd(3000);
        boolean failed = until(() -> events.contains("onError"), 20000);
        assertTrue(events.toString(), failed);
        // asked again within the unit's guard time: the unit is not resolved again
        events.clear();
        display.loadAd(3000);
        boolean failedAgain = until(() -> events.contains("onError"), 20000);
        assertTrue(events.toString(), failedAgain);
        assertEquals(1, resolved.get());
    }
}
