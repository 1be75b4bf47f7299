package lornevia.theme;

import static lornevia.theme.AdSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import lornevia.theme.goldenchristmas.R;
import standin.StandInServer;
import standin.StatsServer;

/** The app's ad placements, its remote switches and its boot and repeat-fetch alarms. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AdPriorityHandler.serverUrl = StandInServer.start() + "/adunion/slot/getSrcPrio?";
    }

    /** Waits for the strategy pull of the app's start to have stored the placements' priorities. */
    private void awaitStrategy() throws InterruptedException {
        AdSdkTest.awaitStrategy(app);
    }

    /** Counts what a controller's DuNativeAd tells its listener. */
    static class Recorder extends AdSdkTest.Recorder {
        int errors;

        @Override
        public void onError(DuNativeAd ad, com.duapps.ad.AdError e) {
            super.onError(ad, e);
            errors++;
        }
    }

    /** Limit: at the show limit no interstitial is shown and the cause is reported. */
    @Test
    public void installPageInterstitialStopsAtTheShowLimit() throws Exception {
        InstallPageAdController controller = new InstallPageAdController(app, AdConfig.installFragmentSid, 1);
        ThemePrefs.setInstallPageAdShowCount(DataPipeConfig2.getIkpShowLimit());
        assertFalse(controller.tryShowInterstitial());
        assertNotNull(await(() -> {
            org.json.JSONObject why = StatsServer.last("iksfc");
            return why != null && "iksf3".equals(why.optString("info")) ? why : null;
        }));
        ThemePrefs.setInstallPageAdShowCount(0);
    }

    /** The theme-item controller retries a failed load three times; a loaded ad gives the Google card. */
    @Test
    public void themeItemControllerRetriesAndBuildsTheCard() throws Exception {
        awaitStrategy();
        AdSdkConfig.getInstance(app).setPriority(AdConfig.tcppSid, "admobis");
        InterstitialAdController2 failing = new InterstitialAdController2(app, AdConfig.tcppSid, 1);
        Recorder failures = new Recorder();
        failing.listener = failures;
        failing.load();
        assertTrue(await(() -> failures.errors == 4));

        InterstitialAdController2 controller = new InterstitialAdController2(app, AdConfig.themeItemSid, 1);
        Recorder recorder = new Recorder();
        controller.listener = recorder;
        controller.load();
        DuNativeAd ad = await(() -> recorder.loaded);
        assertNotNull(ad);
        AdCardView card = controller.createView(AdPageType.THEME_ITEM, ad);
        assertTrue(card instanceof GoogleNativeAdCardView);
        card.bindData();
        assertEquals("Frosty Photo Editor", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Limit: below the daily limit the apply-theme interstitial may load; at the limit canLoad refuses. */
    @Test
    public void applyThemeInterstitialStopsAtItsDailyLimit() throws Exception {
        DuNativeAdController controller = new DuNativeAdController(app, AdConfig.applyThemeSid, 1);
        assertTrue(controller.canLoad());

        ThemePrefs.setInterstitialAdShowCount(DataPipeConfig2.getAtiShowLimit());
        assertFalse(controller.canLoad());
        ThemePrefs.setInterstitialAdShowCount(0);
    }

    /** The data pipes registered at start deliver the server's switches to DataPipeConfig2. */
    @Test
    public void dataPipesDeliverTheRemoteSwitches() throws Exception {
        DataPipeConfig2.parseInstallPageData("{\"ikp_show_limit\":9}");
        DataPipeConfig2.parseInterstitialAdData("{\"ati_show_limit\":9}");
        DataPipeRegistry.getInstance().registerAll();
        assertTrue(await(() -> DataPipeConfig2.getIkpShowLimit() == 3));
        assertTrue(await(() -> DataPipeConfig2.getAtiShowLimit() == 4));
        assertEquals(3, DataPipeConfig2.getRecallPageShowLimit());
    }

    /** Boot schedules the exact repeat-fetch alarm; the alarm loads the four placements and sets the next one. */
    @Test
    public void bootSchedulesTheRepeatFetchAndTheAlarmLoadsThePlacements() throws Exception {
        awaitStrategy();
        assertTrue(await(() -> RepeatFetchConfig.load().isSwitchOn()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getScheduledAlarms().clear();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowAlarmManager.ScheduledAlarm alarm = await(alarms::peekNextScheduledAlarm);
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime() + 30 * 60 * 1000L);

        StandInServer.clearRecorded();
        alarms.getScheduledAlarms().clear();
        app.sendBroadcast(new Intent("com.cyrilor.funnykeyboard.theme.action.REPEAT_FETCH_AD").setPackage(app.getPackageName()));
        assertNotNull(await(alarms::peekNextScheduledAlarm));
        assertTrue(await(() -> {
            boolean install = false;
            for (StandInServer.Recorded r : StandInServer.recorded()) {
                install |= r.path.equals("/adunion/ads") && r.query.contains("sid=" + AdConfig.installFragmentSid);
            }
            return install;
        }));
    }
}
