package com.torrobex.sdk;

import static com.torrobex.sdk.RewardedVideoAdTest.configApplied;
import static com.torrobex.sdk.RewardedVideoAdTest.recording;
import static com.torrobex.sdk.RewardedVideoAdTest.requested;
import static com.torrobex.sdk.RewardedVideoAdTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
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
 * A native ad the app lays out itself: its media shows in a MediaView, the view registered for it
 * records the ad's impression once shown, and a tap on its title is the ad's click.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void registeredViewRecordsImpressionAndClick() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        assertTrue(configApplied(activity));
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        NativeAd ad = new NativeAd(activity, "theme_native");
        ad.setAdListener(recording(__AdListener.class, events));
        ad.loadAd(20000);
        boolean loaded = until(() -> !events.isEmpty(), 25000) && events.contains("onAdLoaded");
        assertTrue(events.toString(), loaded);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        NativeAd.MediaView media = new NativeAd.MediaView(activity);
        layout.addView(title);
        layout.addView(media, new LinearLayout.LayoutParams(320, 50));
        activity.setContentView(layout);
        media.setNativeAd(ad);
        ad.registerViewForInteraction(layout);
        screen.windowFocusChanged(true);
        assertEquals("Snow keyboard", title.getText().toString());
        assertTrue(events.toString(), until(() -> events.contains("onAdImpression"), 5000));
        assertTrue(until(() -> requested("/track/impression/2004"), 5000));

        long now = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(events.toString(), until(() -> events.contains("onAdClicked"), 5000));
        assertTrue(until(() -> requested("/track/click/2004"), 5000));
    }
}
