package com.cyrilor.funnykeyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cyrilor.funnykeyboard.KeyboardStandIn;
import com.cyrilor.funnykeyboard.ThemeService;

import lornevia.theme.ApplyThemeFragment;
import lornevia.theme.DataPipeConfig2;
import com.cyrilor.funnykeyboard.theme.ad.InterAdActivity;
import lornevia.theme.EnableInputFragment;
import lornevia.theme.InstallFragment;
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

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void frames() throws ReflectiveOperationException {
        AppTestSupport.pauseFrames();
        AppTestSupport.forgetKeyboardService();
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

    private static String text(MainActivity activity, int id) {
        return ((TextView) page(activity).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pageFollowsKeyboardState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(page(activity) instanceof InstallFragment);
        assertEquals(app.getString(R.string.btn_install), text(activity, R.id.btn_text));

        KeyboardStandIn.install(10, KeyboardStandIn.INSTALLED);
        assertTrue(page(activity) instanceof InstallFragment);
        assertEquals(app.getString(R.string.btn_update), text(activity, R.id.btn_text));

        KeyboardStandIn.install(100, KeyboardStandIn.DEFAULT);
        assertTrue(page(activity) instanceof ApplyThemeFragment);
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
        assertTrue(page(activity) instanceof EnableInputFragment);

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

    @Test
    public void applyButtonAppliesThemeThenPreviewOrInterstitial() {
        KeyboardStandIn.install(100, KeyboardStandIn.DEFAULT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ThemeService.currentTheme = null;
        page(controller.get()).getView().findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals("lornevia.theme.goldenchristmas", ThemeService.currentTheme);
        // with the apply interstitial's switches on (the stand-in strategy server's), an ad may
        // come first: in its own screen, or in place and then the preview once the user is back
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            controller.pause().resume();
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(String.valueOf(next), "com.cyrilor.funnykeyboard.action.KEYBOARD_PREVIEW".equals(next.getAction())
                || next.getComponent().getClassName().equals(InterAdActivity.class.getName()));
    }
}
