package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.duapps.ad.PullRequestController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdScreen;
import standin.StandInServer;

/**
 * An interstitial (the notification sid's AdMob unit) as the notification ad: it has nothing
 * for a notification, so it shows itself full screen instead, and counts. (Apart from
 * NotificationAdTest: the notification ad's singletons keep the application of their first test.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationInterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void anInterstitialShowsFullScreenInsteadOfAnEmptyNotification() throws Exception {
        OuterTestSupport.awaitStrategy(app, AdsFrequency.noFrequency);
        PullRequestController.getInstance(app).getController(AdsFrequency.noFrequency, 1).setPriority(new String[]{"admobis"});
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Intent shown = OuterTestSupport.awaitClock(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(AdScreen.class.getName(), shown.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(1, AdsLimitPrefs.getNoShowCount(app));
    }
}
