package com.cyrilor.funnykeyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldato.outerads.ad.splash.SplashScreenAdActivity;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.PullRequestController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import lornevia.theme.AdCache;
import lornevia.theme.AdConfig;
import lornevia.theme.OuterAdsConfig;
import lornevia.theme.AdViewIds;
import lornevia.theme.AdsLimitPrefs;
import lornevia.theme.GridAdScheduler;
import lornevia.theme.GridAdView;
import lornevia.theme.OuterAdsConfigHandler;
import lornevia.theme.OuterTestSupport;
import lornevia.theme.SplashCardView;
import standin.AdScreen;
import standin.StandInServer;

/** The splash ad (job 1) and the grid card in its place (job 2), from SplashActivity on. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Sets the outer-ads config as its data pipe hands it on. */
    private static void config(String json) {
        new OuterAdsConfigHandler("splash_ad").onData(null, json);
    }

    /**
     * Starts SplashActivity (once the SDK's strategy pull has named the splash sid's networks),
     * lets the ad wait run out, and returns the activity it started next.
     */
    private Intent runSplash(boolean waitForFill) throws Exception {
        OuterTestSupport.awaitStrategy(app, AdConfig.splashSid);
        Robolectric.buildActivity(SplashActivity.class).setup();
        if (waitForFill) {
            // The download network, first in the splash sid's strategy, answers three ads; the two
            // interstitial networks one each at most.
            final DuNativeAd splashAds = new DuNativeAd(app, AdConfig.splashSid);
            OuterTestSupport.await(() -> splashAds.getTotal() >= 3);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OuterAdsConfig.getSplashTimeout(app) + 100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void splashAdShowsThenMainScreen() throws Exception {
        config("{}");
        Intent next = runSplash(true);
        assertEquals(SplashScreenAdActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SplashScreenAdActivity> ad = Robolectric.buildActivity(SplashScreenAdActivity.class, next).setup();
        SplashCardView card = (SplashCardView) ((android.view.ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0);
        String title = ((TextView) card.findViewById(AdViewIds.ad_title)).getText().toString();
        assertTrue(title, title.length() > 0);
        assertEquals(1, AdsLimitPrefs.getSpShowCount(app));

        card.findViewById(AdViewIds.ad_close).performClick();
        assertTrue(ad.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An interstitial splash ad (admobis, the splash sid's default) shows full screen; closing it goes on. */
    @Test
    public void interstitialSplashAdShowsThenMainScreen() throws Exception {
        config("{}");
        OuterTestSupport.awaitStrategy(app, AdConfig.splashSid);
        PullRequestController.getInstance(app).updatePriorityChange(AdConfig.splashSid, new String[]{"admobis"});
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(SplashActivity.class).setup();
        final DuNativeAd splashAds = new DuNativeAd(app, AdConfig.splashSid);
        OuterTestSupport.await(() -> splashAds.getTotal() >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OuterAdsConfig.getSplashTimeout(app) + 100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenAdActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SplashScreenAdActivity> ad = Robolectric.buildActivity(SplashScreenAdActivity.class, next).setup();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdScreen.class.getName(), shown.getComponent().getClassName());
        assertEquals(1, AdsLimitPrefs.getSpShowCount(app));
        Robolectric.buildActivity(AdScreen.class, shown).setup().destroy();
        assertTrue(ad.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Switch off, protect time, daily limit: no ad screen, the main screen after the wait (the grid
     * card, which the splash ad falls back to, switched off).
     */
    @Test
    public void gatesLeadStraightToMainScreen() throws Exception {
        String noGrid = "\"grid_sw\": false, \"grid_org_sw\": false, ";
        String[] configs = {"{" + noGrid + "\"sp_sw\": false}", "{" + noGrid + "\"sp_pro_time\": 1}",
                "{" + noGrid + "\"sp_show_limit\": 0}"};
        for (String json : configs) {
            config(json);
            assertEquals(json, MainActivity.class.getName(), runSplash(false).getComponent().getClassName());
        }
    }

    @Test
    public void gridCardShowsWhenItsPriorityIsHigher() throws Exception {
        config("{\"grid_priority\": 3, \"sp_priority\": 2}");
        // The grid's periodic pull alarm, set by the app's start, goes off and caches the grid ads.
        AppTestSupport.deliverDueAlarms();
        OuterTestSupport.await(() -> AdCache.isCached(app, GridAdScheduler.getGridIdF()));
        Intent next = runSplash(false);
        assertEquals(SplashScreenAdActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SplashScreenAdActivity> ad = Robolectric.buildActivity(SplashScreenAdActivity.class, next).setup();
        assertTrue(((android.view.ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0) instanceof GridAdView);
        assertEquals(1, AdsLimitPrefs.getSpGridShowCount(app));
        // its video ad plays, muted, once the window gives the card's video view its surface
        AppTestSupport.surfaces(ad.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(((SeekBar) ad.get().findViewById(AdViewIds.video_seekBar)).getProgress() > 0);
        assertEquals(View.INVISIBLE, ad.get().findViewById(AdViewIds.video_cover).getVisibility());
        assertTrue(ad.get().findViewById(AdViewIds.video_mute).isSelected());

        // Within the grid interval the splash ad is tried again instead.
        assertTrue(AdsLimitPrefs.getSpGridShowTime(app) > 0);
        Intent again = runSplash(true);
        ActivityController<SplashScreenAdActivity> ad2 = Robolectric.buildActivity(SplashScreenAdActivity.class, again).setup();
        assertTrue(((android.view.ViewGroup) ad2.get().findViewById(android.R.id.content)).getChildAt(0) instanceof SplashCardView);
    }
}
