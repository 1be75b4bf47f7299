package com.cyrilor.funnykeyboard.theme.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.cyrilor.funnykeyboard.theme.stats.report.AliveBroadcastReceiver;

import lornevia.theme.IplLib;
import lornevia.theme.ThemePrefs;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;
import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private void deliver(Intent intent) {
        AppTestSupport.deliver(intent);
    }

    @Test
    public void installReferrerMarksNonOrganicAndReportsIt() throws Exception {
        String referrer = "utm_source=ad&utm_medium=banner";
        deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        assertFalse(ThemePrefs.isOrganicUser(app));
        assertEquals(referrer, ThemePrefs.getReferrer());
        assertNotNull(AppTestSupport.awaitReport("install_referrer", "r", referrer));
        assertNotNull(AppTestSupport.awaitReport("ipl_referrer", "referrer", referrer));
        // the install-referrer library keeps it: a non-organic install
        assertFalse(IplLib.isOrganic());
    }

    @Test
    public void installAfterRecommendationIsReported() throws Exception {
        ThemePrefs.recordTimeStamp("lornevia.theme.snowman");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:lornevia.theme.snowman")));
        assertNotNull(AppTestSupport.awaitReport("rec_install", "pkg", "lornevia.theme.snowman"));
        JSONObject guide = AppTestSupport.awaitReport("install_guide", "action", "install");
        assertNotNull(guide);
        assertEquals("recomend", guide.getString("source"));
    }

    @Test
    public void startArmsAliveAlarmAndReportsAlive() throws Exception {
        assertTrue(AppTestSupport.await(() -> StatsServer.keys().contains("alive")));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent target = shadowOf(a.operation).getSavedIntent();
            armed |= target.getComponent() != null
                    && AliveBroadcastReceiver.class.getName().equals(target.getComponent().getClassName())
                    && a.getTriggerAtMs() - System.currentTimeMillis() > 11 * 3600_000L;
        }
        assertTrue(armed);
    }

    @Test
    public void keyboardHeartbeatReportsAlive() throws Exception {
        int before = AppTestSupport.settledRecordCount();
        deliver(new Intent("com.cyrilor.funnykeyboard.hd"));
        assertNotNull(AppTestSupport.await(() -> {
            java.util.List<String> keys = StatsServer.keys();
            return keys.size() > before && keys.subList(before, keys.size()).contains("alive") ? true : null;
        }));
    }
}
