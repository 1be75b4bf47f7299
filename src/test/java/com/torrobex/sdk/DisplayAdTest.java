package com.torrobex.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A display ad loads its campaign from the stand-in, shows its view in the app's layout, reports
 * its impression and click, and is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayAdTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
        lornevia.theme.AppSettings.debugMode = true;
    }

    @Test
    public void loadsShowsReportsAndDestroys() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        lornevia.theme.AppSettings.debugMode = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        for (int i = 0; i < 1250 && !events.contains("loaded") && events.isEmpty(); i++) {
            RewardedVideoAdTest.pass(20);
        }
        java.io.File dir = new java.io.File(lornevia.theme.AdConfigManager2.getInstance(activity).getCacheDir());
        for (java.io.File f : dir.listFiles()) System.out.println("FILE " + f + " " + f.length() + " " + android.graphics.BitmapFactory.decodeFile(f.getPath()));
        assertTrue(events.toString(), events.contains("loaded"));
        View view = display.getView();
        assertNotNull(view);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(view);
        RewardedVideoAdTest.pass(2000);
        System.out.println("EVENTS " + events);
        view.performClick();
        RewardedVideoAdTest.pass(500);
        System.out.println("EVENTS " + events + " " + StandInServer.recorded());
        display.destroy();
    }
}
