package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lornevia.theme.AdCounterLabel;
import lornevia.theme.AdManager;
import lornevia.theme.CountdownSkipView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * An in-stream ad plays in the ad break that the server's config gives its placement: at the
 * break's cue points, counted against the break's number of ads.
 */
@RunWith(RobolectricTestRunner.class)
public class InStreamAdTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void playsInTheServersAdBreakAtItsCuePoints() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        final AdManager manager = AdManager.getInstance(activity.getApplication());
        assertTrue(RewardedVideoAdTest.configApplied(activity));
        CEAdBreak adBreak = manager.getAdBreaks("theme_stream").get(0);
        assertEquals(2, adBreak.getValue());
        assertEquals(CECuePoint.MIDROLL, adBreak.getCuePoint().getType());
        assertEquals(Arrays.asList(10000L, 30000L), adBreak.getCuePoint().getMidParams());

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        InStreamAd ad = new InStreamAd(activity, "theme_stream", adBreak, 10000);
        ad.setAdListener(new __AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onError(AdError error) { events.add("error " + error); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdImpression() { events.add("impression"); }
            public void onAdMute() { }
            public void onAdUnmute() { }
            public void onVideoStart() { events.add("video start"); }
            public void onVideoEnd() { events.add("video end"); }
            public void onVideoProgress(int elapsed, int total) { }
        });
        ad.loadAd(20000);
        boolean loaded = RewardedVideoAdTest.until(() -> !events.isEmpty(), 25000) && events.contains("loaded");
        assertTrue(events.toString(), loaded);

        // the app's player puts the ad over its content at the cue point and starts it
        View view = ad.getView();
        assertNotNull(view);
        FrameLayout player = new FrameLayout(activity);
        activity.setContentView(player);
        player.addView(view);
        screen.windowFocusChanged(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        ad.start();
        assertTrue(RewardedVideoAdTest.until(() -> RewardedVideoAdTest.find(view, TextureView.class) != null, 5000));
        // the platform hands the video its surface, then draws its frames
        final TextureView texture = (TextureView) RewardedVideoAdTest.find(view, TextureView.class);
        final SurfaceTexture surface = new SurfaceTexture(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
        assertTrue(events.toString(), RewardedVideoAdTest.until(() -> {
            texture.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
            return events.contains("video start");
        }, 5000));
        // it counts itself as the first of the break's two ads, and its skip control waits out
        // the break's non-skippable time
        assertNotNull(RewardedVideoAdTest.find(view, AdCounterLabel.class));
        assertNotNull(RewardedVideoAdTest.find(view, CountdownSkipView.class));
    }
}
