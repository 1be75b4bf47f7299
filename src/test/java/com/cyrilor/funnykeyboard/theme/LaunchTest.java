package com.cyrilor.funnykeyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import lornevia.theme.InstallFragment;
import lornevia.theme.OuterAdsConfigHandler;
import lornevia.theme.goldenchristmas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void launcherStartsSplashThenInstallPage() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, ThemeApplication.getInstance());
        AppTestSupport.pauseFrames();
        // the splash ad switched off, as its data pipe hands it on
        new OuterAdsConfigHandler("splash_ad").onData(null, "{\"sp_sw\": false, \"grid_sw\": false, \"grid_org_sw\": false}");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.run();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InstallFragment);
    }
}
