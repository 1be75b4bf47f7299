package lornevia.theme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torrobex.sdk.RewardedVideoAdTest;
import com.torrobex.sdk.ScheduleReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

/**
 * An activity of the app coming to the front starts the SDK's session, which arms the fetch alarm for ScheduleReceiver;
 * the alarm's broadcast asks for a background fetch, which arms it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkScheduleTest {
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void aSessionArmsTheFetchAlarmAndItsBroadcastRearmsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdManager manager = AdManager.getInstance(app);
        for (int i = 0; i < 500 && !(manager.isInitialized() && manager.isAdReady()); i++) {
            RewardedVideoAdTest.pass(20);
        }
        assertTrue(manager.isAdReady());

        // an activity of the app comes to the front
        manager.onActivityResume();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        RewardedVideoAdTest.until(() -> fetchAlarm(alarms) != null, 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = fetchAlarm(alarms);
        assertNotNull(alarm);
        // the fetch policy's interval (30 min) from now
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 1800000) < 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        alarms.getScheduledAlarms().clear();
        new ScheduleReceiver().onReceive(app, fired);
        assertTrue(RewardedVideoAdTest.until(() -> fetchAlarm(alarms) != null, 5000));
    }

    /** The armed alarm of ScheduleReceiver (other parts of the app arm alarms of their own). */
    static ShadowAlarmManager.ScheduledAlarm fetchAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && ScheduleReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
