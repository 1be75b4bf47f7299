package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import lornevia.theme.AdManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * A rewarded video loads from the stand-in's ad list (config, provider script, ad list, video
 * download), shows in InterstitialAdActivity, reports its impression and click, closes when
 * engaged, and the placement's frequency cap then refuses the next request.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Lets the main looper's clock follow the time the SDK's threads run in. */
    public static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static boolean waitFor(List<String> events, String event, long millis) throws Exception {
        return until(() -> events.contains(event) || events.contains("error"), millis) && events.contains(event);
    }

    /** Lets time pass until the condition holds (the SDK's threads and the server answer) or the time is up. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 20) {
            pass(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Lets time pass until the SDK has applied the ad config its server sent, as it has before an
     * app loads an ad after its start: the serving config and placement groups in AdContext, and
     * the asset manager's ads by placement built from them (AssetManager.updateCampaignData, on
     * the config's or the ad list's event). A request before the first is answered with an error
     * at once; one between the two finds no ads by placement to read.
     */
    public static boolean configApplied(Context context) throws InterruptedException {
        final AdManager manager = AdManager.getInstance(context);
        return until(() -> "SERVING".equals(manager.getAdState()) && manager.getAssetManager() != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(manager.getAssetManager(), "adSelector"),
                        "adsByPlacement") != null, 20000);
    }

    public static boolean requested(String path) {
        return StandInServer.recorded().toString().contains(path);
    }

    public static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A listener of the given type that adds the name of each callback it hears to events. */
    public static <T> T recording(final Class<T> type, final List<String> events) {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
                    }
                    events.add(method.getName());
                    return null;
                }));
    }

    static RewardedVideoAd.RewardedVideoAdListener recorder(final List<String> events, final List<AdError> errors) {
        return new RewardedVideoAd.RewardedVideoAdListener() {
            public void onAdLoaded(RewardedVideoAd a) { events.add("loaded"); }
            public void onAdClicked(RewardedVideoAd a) { events.add("clicked"); }
            public void onAdImpression(RewardedVideoAd a) { events.add("impression"); }
            public void onRewardedVideoDismissed(RewardedVideoAd a) { events.add("dismissed"); }
            public void onVideoStart(RewardedVideoAd a) { events.add("video start"); }
            public void onVideoEnd(RewardedVideoAd a) { events.add("video end"); }
            public void onVideoProgress(RewardedVideoAd a, int e, int t) { }
            public void onRewarded(RewardedVideoAd a) { events.add("rewarded"); }
            public void onRewardedVideoDisplayed(RewardedVideoAd a) { events.add("displayed"); }
            public void onAdUnmute(RewardedVideoAd a) { }
            public void onAdMute(RewardedVideoAd a) { }
            public void onError(RewardedVideoAd a, AdError error) { events.add("error"); errors.add(error); }
        };
    }

    @Test
    public void loadsShowsAndClosesWhenEngagedThenTheCapRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        List<AdError> errors = new ArrayList<AdError>();
        assertTrue(configApplied(app));
        RewardedVideoAd ad = new RewardedVideoAd(app, "reward_video");
        ad.setAdListener(recorder(events, errors));
        ad.loadAd(20000);
        boolean loaded = waitFor(events, "loaded", 25000);
        assertTrue("loaded " + errors, loaded);

        ad.setAutoCloseWhenEngaged(true);
        ad.show();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InterstitialAdActivity> screen = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup();
        // the window gets focus, as the front activity's does (Robolectric leaves it without)
        screen.windowFocusChanged(true);
        assertTrue(events.toString(), until(() -> events.contains("displayed") && events.contains("impression"), 5000));

        // the platform hands the video its surface; the video plays to its end and rewards
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        TextureView texture = (TextureView) find(screen.get().getWindow().getDecorView(), TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(events.toString(), events.indexOf("video start") >= 0
                && events.indexOf("rewarded") > events.indexOf("video end") && events.indexOf("video end") > events.indexOf("video start"));
        assertTrue(StandInServer.recorded().toString(), until(() -> requested("/track/complete/2001"), 5000));

        // a tap on the ad's engage button: the click is reported, then the ad closes
        View button = find(screen.get().getWindow().getDecorView(), ImageButton.class);
        assertNotNull(button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(events.toString(), until(() -> events.contains("dismissed"), 5000)
                && events.indexOf("clicked") >= 0 && events.indexOf("dismissed") > events.indexOf("clicked"));
        assertTrue(screen.get().isFinishing());
        assertTrue(until(() -> requested("/track/impression/2001") && requested("/track/click/2001"), 5000));

        // the placement's group was shown just now: its 30 s cap refuses the next request
        List<String> again = Collections.synchronizedList(new ArrayList<String>());
        List<AdError> againErrors = new ArrayList<AdError>();
        RewardedVideoAd next = new RewardedVideoAd(app, "reward_video");
        next.setAdListener(recorder(again, againErrors));
        next.loadAd(5000);
        boolean refused = waitFor(again, "error", 5000);
        assertTrue(again.toString(), refused);
        assertEquals(103, againErrors.get(0).getErrorCode());
    }
}
