package com.cyrilor.funnykeyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.cyrilor.funnykeyboard.KeyboardStandIn;
import com.cyrilor.funnykeyboard.ThemeService;
import com.duapps.ad.DuNativeAd;

import lornevia.theme.AdConfig;
import lornevia.theme.AdSdkConfig;
import lornevia.theme.AppInstallReceiver;
import lornevia.theme.ApplyThemeFragment;
import lornevia.theme.DataPipeConfig2;
import com.cyrilor.funnykeyboard.theme.ad.InterAdActivity;
import lornevia.theme.EnableInputFragment;
import lornevia.theme.ThemePrefs;
import lornevia.theme.UpdateGuideManager;
import lornevia.theme.goldenchristmas.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import standin.AdScreen;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String PREVIEW = "com.cyrilor.funnykeyboard.action.KEYBOARD_PREVIEW";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void frames() throws ReflectiveOperationException {
        AppTestSupport.pauseFrames();
        AppTestSupport.forgetKeyboardService();
        AppTestSupport.forgetAdControllers();
        AppTestSupport.forgetUpdateGuideDialog();
    }

    private static void idle() {
        AppTestSupport.run();
    }

    private static Fragment page(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The next activity the app starts for the user; when an interstitial ad comes first (shown
     * in its own screen or in place), the user closes it and comes back to the main screen.
     */
    private Intent nextAfterAd(ActivityController<MainActivity> controller) {
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || (next.getComponent() != null && next.getComponent().getClassName().endsWith("InterAdActivity"))) {
            controller.pause().stop().restart().resume();
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void installButtonOpensStoreWithReferrerAndInstallRefreshes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btn_install).performClick();
        Intent store = nextAfterAd(controller);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        String uri = store.getDataString();
        assertTrue(uri, uri.contains("id=" + KeyboardStandIn.PKG) && uri.contains("utm_source%3Dlornevia.theme.goldenchristmas"));
        // the click reaches the stand-in stats server (StatsReporter, StatsManager)
        assertEquals("click", AppTestSupport.awaitReport("install_page", "module", "install_btn").getString("action"));
        assertNotNull(AppTestSupport.awaitReport("install_guide", "action", "click"));

        KeyboardStandIn.install(100, KeyboardStandIn.DEFAULT);
        assertTrue(page(activity) instanceof ApplyThemeFragment);
    }

    /** Leaving the install page by back, with no state saved, leaves no package receiver behind. */
    @Test
    public void leftInstallPageKeepsNoPackageReceiver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof AppInstallReceiver);
        }
    }

    /** The keyboard installed while another screen (an ad) covers the main one: its page follows, no crash. */
    @Test
    public void installWhileCoveredChangesThePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        KeyboardStandIn.install(100, KeyboardStandIn.INSTALLED);
        idle();
        controller.restart().resume();
        assertTrue(page(controller.get()) instanceof ApplyThemeFragment);
    }

    @Test
    public void enableThenSwitchLeadsBackToApplyPage() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.InputMethodSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), settings);
        KeyboardStandIn.install(100, KeyboardStandIn.INSTALLED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        UpdateGuideManager.getInstance().dismissDialog();
        activity.findViewById(R.id.btn_apply).performClick();
        Fragment enable = page(activity);
        assertTrue(enable instanceof EnableInputFragment);
        // the page is added over the apply page: it hides it, and a tap on it doesn't reach Apply beneath
        assertEquals(PixelFormat.OPAQUE, enable.getView().getBackground().getOpacity());
        idle();
        View apply = activity.findViewById(R.id.btn_apply);
        int[] at = new int[2];
        apply.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + apply.getWidth() / 2f, y = at[1] + apply.getHeight() / 2f;
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertSame(enable, page(activity));

        page(activity).getView().findViewById(R.id.btn_enable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        KeyboardStandIn.setImeState(KeyboardStandIn.ENABLED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("extra.from.enable", back.getStringExtra("extra.from"));
        controller.newIntent(back);
        assertTrue(page(activity) instanceof EnableInputFragment);
        assertTrue(page(activity).getView().findViewById(R.id.switch_guide_hand).isShown());

        page(activity).getView().findViewById(R.id.btn_switch).performClick();
        KeyboardStandIn.setImeState(KeyboardStandIn.DEFAULT);
        assertTrue(page(activity) instanceof ApplyThemeFragment);
        assertFalse(activity.isFinishing());
    }

    /** Apply with the apply interstitial switched off: the theme is applied and the keyboard's preview opens. */
    @Test
    public void applyWithoutInterstitialOpensPreview() throws Exception {
        // after the start's data pipes, which hand the switch on
        assertTrue(AppTestSupport.await(() -> DataPipeConfig2.getAtiShowLimit() == 4));
        DataPipeConfig2.setAtiSw(false);
        DataPipeConfig2.setAtiOrgSw(false);
        KeyboardStandIn.install(100, KeyboardStandIn.DEFAULT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThemeService.currentTheme = null;
        page(activity).getView().findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals("lornevia.theme.goldenchristmas", ThemeService.currentTheme);
        assertEquals(PREVIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Switched on with an ad cached: each tap shows one interstitial, then the preview once the user is back. */
    @Test
    public void applyShowsInterstitialThenPreviewOncePerTap() throws Exception {
        // after the strategy pull and the start's data pipes, which hand the switch on again (an
        // earlier test of the class may have left it off) before the page's controller fills
        assertTrue(AppTestSupport.await(() -> AdSdkConfig.getInstance(app).getReportLevel() == 3
                && DataPipeConfig2.isInterstitialEnabled(ThemePrefs.isOrganicUser(app))));
        KeyboardStandIn.install(100, KeyboardStandIn.DEFAULT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tap = 0; tap < 2; tap++) {
            assertTrue(AppTestSupport.await(() -> new DuNativeAd(app, AdConfig.applyThemeSid, 1).getTotal() > 0));
            page(controller.get()).getView().findViewById(R.id.btn_apply).performClick();
            idle();
            Intent ad = shadowOf(app).getNextStartedActivity();
            assertTrue(String.valueOf(ad), ad.getComponent().getClassName().equals(AdScreen.class.getName())
                    || ad.getComponent().getClassName().equals(InterAdActivity.class.getName()));
            assertNull(shadowOf(app).getNextStartedActivity());
            // the ad covers the page until the user closes it
            controller.pause().resume();
            idle();
            assertEquals(PREVIEW, shadowOf(app).getNextStartedActivity().getAction());
            assertNull(shadowOf(app).getNextStartedActivity());
            controller.pause().resume();
        }
    }
}
