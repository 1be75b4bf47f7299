package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The ad config's mediation unit names an adapter class: the provider's script has the SDK build
 * it by reflection, the card it loads is the display ad's view, and its impression and click
 * reach the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theUnitsAdapterLoadsShowsAndReportsToTheListener() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        lornevia.theme.AppSettings.debugMode = true; org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity activity = screen.get();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        DisplayAd display = new DisplayAd(activity, "theme_custom");
        display.setAdListener(new __AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onError(AdError error) { events.add("error " + error); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdImpression() { events.add("impression"); }
            public void onAdMute() { }
            public void onAdUnmute() { }
            public void onVideoStart() { }
            public void onVideoEnd() { }
            public void onVideoProgress(int elapsed, int total) { }
        });
        display.loadAd(20000);
        assertTrue(events.toString() + StandInServer.recorded().stream().filter(r -> r.path.startsWith("/i2w")).collect(java.util.stream.Collectors.toList()), RewardedVideoAdTest.until(() -> !events.isEmpty(), 25000) && events.contains("loaded"));
        assertEquals("Golden Christmas", HouseCardEvent.lastServerExtras.get("title"));

        View view = display.getView();
        assertNotNull(view);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(view);
        screen.windowFocusChanged(true);
        TextView card = (TextView) RewardedVideoAdTest.find(view, TextView.class);
        assertEquals("Golden Christmas", card.getText().toString());
        assertTrue(events.toString(), RewardedVideoAdTest.until(() -> events.contains("impression"), 5000));
        card.performClick();
        assertTrue(events.toString(), RewardedVideoAdTest.until(() -> events.contains("clicked"), 5000));
    }
}
