package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.torrobex.sdk.CEAdSize;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdTypeRegistryTest {
    private ActivityController<Activity> screen;
    private Activity activity;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final Map<Integer, JSONObject> ads = new LinkedHashMap<Integer, JSONObject>();

    /** Before the app starts, so the SDK's server settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        ads.putAll(startSdk(activity));
    }

    /** The SDK starts with the app's context and reads its config from the stand-in server; the ads by id. */
    static Map<Integer, JSONObject> startSdk(Activity activity) throws Exception {
        String base = StandInServer.start();
        AdManager manager = AdManager.getInstance(activity.getApplication());
        long deadline = System.currentTimeMillis() + 20000;
        while (manager.getAdContext() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (manager.getActiveAd() == null) {
            manager.requestBackgroundFetch();
        }
        while (manager.getActiveAd() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the SDK has its serving config", manager.getActiveAd());
        String body = new String(new URL(base + "/vast/ads.json").openStream().readAllBytes(), "UTF-8");
        JSONArray list = new JSONObject(body).getJSONArray("ads");
        Map<Integer, JSONObject> ads = new LinkedHashMap<Integer, JSONObject>();
        for (int i = 0; i < list.length(); i++) {
            ads.put(list.getJSONObject(i).getInt("ad_id"), list.getJSONObject(i));
        }
        return ads;
    }

    /** The host's listener: it keeps the name of each event the view reports. */
    private AdEventSink sink() {
        return (AdEventSink) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdEventSink.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
    }

    private AdView2 show(int adId, ViewType type, CEAdSize size) throws Exception {
        return show(screen, ads.get(adId), type, size, sink());
    }

    /** What the in-stream host does: build the view for the ad's format, size it, lay it out, start it. */
    static AdView2 show(ActivityController<Activity> screen, JSONObject json, ViewType type, CEAdSize size, AdEventSink sink) throws Exception {
        Activity activity = screen.get();
        AdData2 ad = AdData2.fromJson(json);
        AdView2 view = AdTypeRegistry.getHandler(ad.getFormat()).create(activity, type, ad, sink);
        view.setTrackingKey("view_demo");
        view.setReportKey("demo_group");
        view.markSizeApplied(size);
        view.attachActivity(activity);
        View content = view.getContentView();
        activity.setContentView(content);
        // the window gets focus, as the front activity's does (Robolectric leaves it without), so
        // the SDK's visibility scan finds the view on screen and lets it play
        screen.windowFocusChanged(true);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private CEAdSize fullScreen() {
        return new CEAdSize(activity, CEAdSize.FULL, CEAdSize.FULL);
    }

    @Test
    public void eachFormatShowsItsView() throws Exception {
        Object[][] expected = {
            {9001, ImageAdView.class}, {9002, NativeImageAdView.class}, {9003, SkipButtonAdView.class},
            {9004, SkipButtonWidthAdView.class}, {9005, ImageSlideshowAdView.class}, {9006, ImageSlideshowCard.class},
            {9007, SkipWebAdView.class}, {9010, RotatableVideoEndCard.class}, {9011, EngageVideoEndCard.class},
            {9012, EngageButtonEndCard.class}, {9013, NoEngageButtonVideoEndCard.class}, {9014, NoEngageButtonEndCard.class},
            {9015, VideoAdView.class}, {9016, EngageAreaAdView.class}, {9017, BorderlessImageAdView.class},
            {9020, CardVpaidAdView.class}, {9021, NativeVpaidAdView.class}, {9022, VpaidAdView.class}, {9023, VpaidVideoCard.class},
            {9024, VpaidEndCardAdView.class}, {9025, NativeVideoView.class}, {9026, BasicAdView.class}, {9027, CardPosterView.class},
        };
        for (Object[] row : expected) {
            AdView2 view = show((Integer) row[0], ViewType.SPLASH, fullScreen());
            assertEquals("ad " + row[0], row[1], view.getClass());
            ViewGroup content = (ViewGroup) view.getContentView();
            assertTrue("ad " + row[0] + " has its views", content.getChildCount() > 0);
            assertTrue("ad " + row[0] + " is shown", content.isShown());
            if (view instanceof NativeVpaidAdView) {
                // the VPAID video takes the ad's size from the ad's corner (getVideoLayoutParams)
                assertEquals(0, content.findViewById(AdView2.anchorViewId).getTop());
            }
            view.release();
        }
    }

    /** A slideshow card given its size again starts over at its first image and keeps it for the display time. */
    @Test
    public void resizedSlideshowCardKeepsItsFirstImage() throws Exception {
        ImageSlideshowCard card = (ImageSlideshowCard) show(9006, ViewType.SPLASH, fullScreen());
        card.markSizeApplied(fullScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, card.currentIndex);
        card.release();
    }

    /** A slideshow shown across the screen shows its sponsor icon. */
    @Test
    public void fullScreenSlideshowShowsItsSponsorIcon() throws Exception {
        AdView2 slideshow = show(9005, ViewType.SPLASH, fullScreen());
        assertEquals(View.VISIBLE, slideshow.bottomView.getVisibility());
        slideshow.release();
    }

    @Test
    public void videoEndCardPlaysMutesEndsReplaysAndCloses() throws Exception {
        AdData2 data = AdData2.fromJson(ads.get(9010));
        String videoPath = SdkStorage.getInstance(activity).getCacheDir()
                + ((VideoAdItem) data.getAsset(AdField.VIDEO)).getFileName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(15000, 0));

        RotatableVideoEndCard view = (RotatableVideoEndCard) show(9010, ViewType.SPLASH, fullScreen());
        // The platform hands the video view its surface; playback starts on it.
        TextureView texture = (TextureView) ((ViewGroup) view.videoView).getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.getInstance(activity).getVideoPlayer().isPlayingSource(view.adKey));
        assertTrue(events.contains("onAdEnded")); // the sink's video start
        assertEquals(View.VISIBLE, view.countdownView.getVisibility());

        // The sound toggle unmutes, then mutes again.
        assertTrue(view.canShow());
        view.overlayButton.performClick();
        assertFalse(view.canShow());
        assertFalse(AdManager.getInstance(activity).getVideoPlayer().isMuted());
        view.overlayButton.performClick();
        assertTrue(view.canShow());

        // At the end the end card, the close button and the replay button show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(events.toString(), events.contains("onAdRefresh")); // the sink's video end
        assertEquals(View.VISIBLE, view.endCard.getVisibility());
        assertEquals(View.VISIBLE, view.closeButton.getVisibility());
        assertEquals(View.VISIBLE, view.replayButton.getVisibility());

        // Replay plays the video again from the start.
        view.replayButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.endCard.getVisibility());
        assertTrue(AdManager.getInstance(activity).getVideoPlayer().isPlayingSource(view.adKey));

        // Close leaves the ad.
        view.closeButton.performClick();
        assertTrue(events.contains("onAdClose"));
        assertTrue(activity.isFinishing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void nativeVideoTurnsIntoItsOverlayAndAClickAfterAScrollStartsItAgain() throws Exception {
        AdData2 data = AdData2.fromJson(ads.get(9025));
        String videoPath = SdkStorage.getInstance(activity).getCacheDir()
                + ((VideoAdItem) data.getAsset(AdField.VIDEO)).getFileName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(15000, 0));
        // the host lets the video's taps control its sound
        NativeVideoView view = (NativeVideoView) AdTypeRegistry.getHandler(data.getFormat()).create(activity,
                ViewType.NATIVE, data, sink());
        view.applyOptions(Collections.<String, Object>singletonMap("AUTO_CONTROL_VOLUME", true));
        view.markSizeApplied(new CEAdSize(activity, 320, 180));
        ViewGroup content = (ViewGroup) view.getContentView();
        activity.setContentView(content);
        screen.windowFocusChanged(true);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        TextureView texture = view.textureView;
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);

        // Turned on its side, the video gets its overlay in the content, at its place and size.
        int children = content.getChildCount();
        view.setOrientation("LEFT_SIDE_UP");
        assertEquals(children + 1, content.getChildCount());
        View overlay = content.getChildAt(children);
        assertEquals(texture.getWidth(), overlay.getLayoutParams().width);
        view.setOrientation("NONE");

        VideoPlayer player = AdManager.getInstance(activity).getVideoPlayer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isPlayingSource(view.adKey));
        // the user scrolls over the playing video; then it goes off screen and the player lets it go
        touch(texture, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        touch(texture, android.view.MotionEvent.ACTION_MOVE, 10, 120);
        touch(texture, android.view.MotionEvent.ACTION_UP, 10, 120);
        player.stopSource(view.adKey);
        // the click that follows starts it again
        touch(texture, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        touch(texture, android.view.MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isSource(view.adKey));
    }
}
