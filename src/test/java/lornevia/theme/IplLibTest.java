package lornevia.theme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IplLibTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void startReportsNewUserAndAlarmRefreshRuns() throws Exception {
        assertNotNull(AppTestSupport.awaitReport("ipl_event", "name", "new_user"));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.ipl.iplclient.lib.ACTION_ALARM_RECEIVER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReferrerStore.getInstance(RuntimeEnvironment.getApplication()).getInstallInfoRefreshTime() > 0);
    }

    @Test
    public void noReferrerWithinWaitIsOrganic() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertNotNull(AppTestSupport.awaitReport("ipl_event", "name", "force_referrer_confirm"));
        assertTrue(IplLib.isOrganic());
        assertNotNull(AppTestSupport.awaitReport("ipl_install", "referrer", ""));
    }
}
