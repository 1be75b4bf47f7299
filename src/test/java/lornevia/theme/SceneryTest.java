package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;
import com.dl.shell.scenerydispatcher.trigger.BatteryInfoReceiver;
import com.dl.shell.scenerydispatcher.trigger.PeriodTrigger;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/**
 * Each scene from its trigger, delivered as Android would, to its dialog and button; a second
 * trigger within the scene's interval stays silent. The scenery runs as the app's start sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SceneryTest.FreshStart.class)
public class SceneryTest {
    private Application app;

    /** The app's own start, on fresh scenery singletons (Robolectric keeps statics from the test before). */
    public static class FreshStart extends ThemeApplication {
        @Override
        public void onCreate() {
            SceneTestSupport.dropSingletons(SceneryRegistry.class, SceneryAdManager.class, SceneryWindowManager.class,
                    AppMonitor.class, MessageBus.class, SceneTriggerManager.class, SceneDataLoader.class,
                    DeviceInfoProvider.class, AdRequester.class, PeriodTrigger.class);
            SceneTestSupport.setStatic(SceneUtils.class, "config", null);
            SceneTestSupport.setStatic(BatteryInfoReceiver.class, "percent", -1);
            SceneTestSupport.setStatic(BatteryInfoReceiver.class, "plugged", false);
            super.onCreate();
        }
    }

    /** The app's start after an earlier run: it stored the scene ads, and shared storage is mounted. */
    public static class LaterStart extends FreshStart {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            try {
                SceneUtils.setAdCache(this, new String(new URL(StandInServer.baseUrl() + "/scenery/ads?sid=20001&pn=1")
                        .openStream().readAllBytes(), "UTF-8"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    /** Before the application starts, so its start-up requests reach the stand-in server. */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        SceneTestSupport.await("scene ads", () -> SceneUtils.getAdCache(app) != null);
    }

    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SceneryView shown() {
        return SceneryWindowManager.getInstance(app).getSceneryView();
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    private static Intent battery(int level, int plugged, int tenthDegrees) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthDegrees);
    }

    private void fireAlarm(String actionEnd) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (String.valueOf(shadowOf(alarm.operation).getSavedIntent().getAction()).endsWith(actionEnd)) {
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm " + actionEnd);
    }

    @Test
    public void batterySharpDecreaseShowsAndItsButtonOpensTheStorePage() {
        deliver(battery(50, 0, 300));
        assertNull(shown());
        deliver(battery(46, 0, 300));
        assertTrue(shown() instanceof BatterySharpDecScenery);
        assertEquals(app.getString(R.string.btn_download), text(R.id.dialog_btn_text));
        assertEquals("Battery Saver", text(R.id.dialog_title));

        shown().findViewById(R.id.dialog_btn_text).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.daldato.dxbs&referrer=utm_source%3D"
                + app.getPackageName() + "%26utm_medium%3DBatterySharpDecEntry", store.getDataString());
        assertNull(shown());

        deliver(battery(42, 0, 300));
        assertNull(shown());
    }

    @Test
    public void chargeShowsTheTimeToFullWhenTheChargerIsPluggedIn() {
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setChargeTimeRemaining(45 * 60000L);
        deliver(battery(30, 0, 300));
        deliver(battery(30, BatteryManager.BATTERY_PLUGGED_AC, 300));
        assertTrue(shown() instanceof ChargeScenery);
        assertTrue(text(R.id.dialog_content), text(R.id.dialog_content).contains("45"));
        shown().findViewById(R.id.dialog_close).performClick();
        assertNull(shown());

        deliver(battery(31, 0, 300));
        deliver(battery(31, BatteryManager.BATTERY_PLUGGED_USB, 300));
        assertNull(shown());
    }

    @Test
    public void memoryUsageShowsFromThePeriodAlarm() {
        ((MemoryUsageScene) SceneryRegistry.getInstance().getScene("scenery_memoryusage")).threshold = 0;
        fireAlarm("_action_scene_periodtask");
        assertTrue(shown() instanceof MemoryScenery);
        int percent = shown().extras.getInt("scenery_extra_memorypercent");
        assertTrue(text(R.id.dialog_content), text(R.id.dialog_content).contains(" " + percent + "%"));
        SceneryWindowManager.getInstance(app).dismiss();

        PeriodTrigger.getInstance().onPeriodTask(app);
        assertNull(shown());
    }

    @Test
    public void diskUsageShowsTheGrowthSinceTheFirstCheck() {
        SceneryRegistry.getInstance().getScene("scenery_memoryusage").enabled = false;
        String data = Environment.getDataDirectory().getPath();
        ShadowStatFs.registerStats(data, 1000000, 800000, 800000);
        fireAlarm("_action_scene_periodtask");
        assertNull(shown());
        // 153600 blocks of 4 KiB: 600 MB more in use
        ShadowStatFs.registerStats(data, 1000000, 646400, 646400);
        PeriodTrigger.getInstance().onPeriodTask(app);
        assertTrue(shown() instanceof DiskUsageScenery);
        assertTrue(text(R.id.dialog_content), text(R.id.dialog_content).contains("600 MB"));
        SceneryWindowManager.getInstance(app).dismiss();

        ShadowStatFs.registerStats(data, 1000000, 400000, 400000);
        PeriodTrigger.getInstance().onPeriodTask(app);
        assertNull(shown());
    }

    @Test
    public void flashlightShowsWhenTheScreenTurnsOn() {
        deliver(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shown() instanceof FlashlightScenery);
        assertEquals(app.getString(R.string.shell_dlsdk_battery_flashlight_button), text(R.id.dialog_btn_text));
        SceneryWindowManager.getInstance(app).dismiss();
        deliver(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shown());
    }

    @Test
    public void installShowsForANewPackageButNotForAnUpdate() {
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.update"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(shown());
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        assertTrue(shown() instanceof InstallScenery);
        assertEquals("Antivirus", text(R.id.dialog_title));
    }

    @Test
    public void uninstallShowsWhenAPackageIsRemoved() {
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.oldapp")));
        assertTrue(shown() instanceof UninstallScene);
        assertEquals(app.getString(R.string.shell_dlsdk_battery_uninstall_content), text(R.id.dialog_content));
    }

    /** The game comes to the front, then the launcher; waits for the switch-app scene. */
    private void leaveTheGame(String what) throws Exception {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usm).addEvent("com.example.game", now + 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("com.example.launcher", now + 2, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // the check runs every 2 s (looper time) and reads the events up to the wall clock's now
        SceneTestSupport.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shown() instanceof SwitchAppScenery;
        });
    }

    @Test
    public void switchAppShowsWhenAnAppLeavesTheFront() throws Exception {
        deliver(new Intent(app.getPackageName() + "_action_scenerysdk_task_restart"));
        leaveTheGame("switch app dialog");
        assertEquals("com.example.game", shown().extras.getString("scener_extra_switchapp_exit_pkgname"));
    }

    /** After a switch-app show that the scene's limit allows another of, the exit check starts again on its alarm. */
    @Test
    public void switchAppShowsAgainUpToItsLimit() throws Exception {
        AbstractScene scene = SceneryRegistry.getInstance().getScene("scenery_switch_app");
        scene.totalShowNum = 2;
        scene.timeInterval = 0;
        deliver(new Intent(app.getPackageName() + "_action_scenerysdk_task_restart"));
        leaveTheGame("first switch app dialog");
        SceneryWindowManager.getInstance(app).dismiss();
        fireAlarm("_action_scenerysdk_task_restart");
        leaveTheGame("second switch app dialog");
    }

    @Test
    public void takePhotoShowsForANewPicture() {
        deliver(new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(Uri.parse("content://media/1"), "image/jpeg"));
        assertTrue(shown() instanceof TakePhotoScene);
        assertEquals("Photo Editor", text(R.id.dialog_title));
    }

    @Test
    public void phoneTemperatureShowsWhenTheBatteryIsHot() {
        deliver(battery(80, 0, 390));
        assertNull(shown());
        deliver(battery(80, 0, 450));
        assertTrue(shown() instanceof PhoneTemperatureScene);
        assertTrue(text(R.id.dialog_content), text(R.id.dialog_content).contains("45"));
        assertEquals("com.duapps.coolermaster.cpucooler", shown().extras.getString("scenery_extra_recommend_package"));
    }

    @Test
    public void netSafetyShowsForANewWifiNetworkOnly() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CafeWifi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        deliver(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(shown() instanceof NetSafeScene);
        SceneryWindowManager.getInstance(app).dismiss();
        assertEquals("CafeWifi", SceneUtils.getConnectedSsids(app));

        SceneryRegistry.getInstance().getScene("scenery_netsafe").timeInterval = 0;
        deliver(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertNull(shown());
    }

    @Test
    public void sceneAdsComeFromTheServer() throws Exception {
        boolean asked = false;
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            // the app's request names its package (LaterStart's stands for an earlier run's)
            asked |= r.path.equals("/scenery/ads") && r.query.contains("sid=20001") && r.query.contains("pkg=" + app.getPackageName());
        }
        assertTrue(asked);
        assertNotNull(SceneryAdManager.getInstance().getAd("com.duapps.antivirus"));
        assertFalse(SceneryAdManager.getInstance().isRequestFailed());
    }

    @Test
    @Config(application = SceneryTest.LaterStart.class)
    public void theAppsStartDownloadsTheGifsOfTheSceneAdsAnEarlierRunStored() throws Exception {
        String gif = SceneryAdManager.getInstance().getAd("com.daldato.dxbs").W;
        SceneTestSupport.await("gif downloaded", () -> GifDownloader.getInstance().isDownloaded(gif));
    }
}
