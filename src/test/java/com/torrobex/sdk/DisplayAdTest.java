package com.torrobex.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
 * A display ad loads its campaign (an image) from the stand-in, gives its view to the app's
 * layout, reports its impression once shown and a click on it, and is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayAdTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void loadsShowsReportsAClickAndIsDestroyed() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        assertTrue(RewardedVideoAdTest.configApplied(activity));
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        DisplayAd display = new DisplayAd(activity, "theme_display");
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
        boolean loaded = RewardedVideoAdTest.until(() -> !events.isEmpty(), 25000) && events.contains("loaded");
        assertTrue(events.toString(), loaded);
        View view = display.getView();
        assertNotNull(view);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(view);
        // the window gets focus, as the front activity's does (Robolectric leaves it without):
        // the SDK's visibility scan then finds the ad on screen and starts it
        screen.windowFocusChanged(true);
        assertTrue(events.toString(), RewardedVideoAdTest.until(() -> events.contains("impression"), 5000));
        assertTrue(RewardedVideoAdTest.until(() -> RewardedVideoAdTest.requested("/track/impression/2002"), 5000));

        // a tap on the ad
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(events.toString(), RewardedVideoAdTest.until(() -> events.contains("clicked"), 5000));
        assertTrue(RewardedVideoAdTest.until(() -> RewardedVideoAdTest.requested("/track/click/2002"), 5000));

        // a destroyed ad refuses to load again: the app canceled it
        display.destroy();
        events.clear();
        display.loadAd(1000);
        RewardedVideoAdTest.until(() -> !events.isEmpty(), 3000);
        assertTrue(events.toString(), events.size() == 1 && events.get(0).startsWith("error AdError(112"));
    }
}
