package com.torrobex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    static boolean waitFor(List<String> events, String event, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            synchronized (events) {
                if (events.contains(event) || events.contains("error")) {
                    return events.contains(event);
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { android.view.View f = find(g.getChildAt(i), type); if (f != null) return f; }
        }
        return null;
    }

    static void dump(android.view.View v, String indent) {
        System.out.println("VIEW " + indent + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " click=" + v.hasOnClickListeners());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void loadsARewardedVideo() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        lornevia.theme.AppSettings.debugMode = true;
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        RewardedVideoAd ad = new RewardedVideoAd(app, "reward_video");
        ad.setAdListener(new RewardedVideoAd.RewardedVideoAdListener() {
            public void onAdLoaded(RewardedVideoAd a) { events.add("loaded"); }
            public void onAdClicked(RewardedVideoAd a) { events.add("clicked"); }
            public void onAdImpression(RewardedVideoAd a) { events.add("impression"); }
            public void onRewardedVideoDismissed(RewardedVideoAd a) { events.add("dismissed"); }
            public void onVideoStart(RewardedVideoAd a) { events.add("start"); }
            public void onVideoEnd(RewardedVideoAd a) { events.add("end"); }
            public void onVideoProgress(RewardedVideoAd a, int e, int t) { }
            public void onRewarded(RewardedVideoAd a) { events.add("rewarded"); }
            public void onRewardedVideoDisplayed(RewardedVideoAd a) { events.add("displayed"); }
            public void onAdUnmute(RewardedVideoAd a) { }
            public void onAdMute(RewardedVideoAd a) { }
            public void onError(RewardedVideoAd a, AdError error) { events.add("error"); System.out.println("ERROR " + error); }
        });
        ad.loadAd(20000);
        boolean loaded = waitFor(events, "loaded", 25000);
        System.out.println("EVENTS " + events + " requests " + StandInServer.recorded());
        assertTrue(loaded);
        ad.setAutoCloseWhenEngaged(true);
        ad.show();
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("STARTED " + started);
        org.robolectric.android.controller.ActivityController<InterstitialAdActivity> c =
                org.robolectric.Robolectric.buildActivity(InterstitialAdActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.view.View root = c.get().getWindow().getDecorView();
        dump(root, "");
        System.out.println("EVENTS2 " + events + " primary " + lornevia.theme.AdManager.getInstance(app).getPrimary());
        android.view.View button = find(root, android.widget.ImageButton.class);
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20); }
        System.out.println("EVENTS3 " + events + " finishing " + c.get().isFinishing() + " requests " + StandInServer.recorded());
    }
}
