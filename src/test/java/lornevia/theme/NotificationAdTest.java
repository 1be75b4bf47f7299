package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lornevia.theme.goldenchristmas.R;

import standin.StandInServer;

/** The notification ad of the sid AdsFrequency holds. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private Notification posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1);
    }

    /** Unlocking the screen runs the notification ad check. */
    private void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    }

    @Test
    public void unlockPostsTheAdAsNotification() throws Exception {
        OuterTestSupport.awaitStrategy(app, AdsFrequency.noFrequency);
        StandInServer.clearRecorded();
        unlock();
        Notification notification = OuterTestSupport.awaitClock(this::posted);
        assertNotNull(notification);
        View content = notification.contentView.apply(app, new FrameLayout(app));
        String title = ((TextView) content.findViewById(AdViewIds.ad_title)).getText().toString();
        assertFalse(title.isEmpty());
        assertEquals(title, notification.tickerText.toString());
        assertEquals(1, AdsLimitPrefs.getNoShowCount(app));
        // The ad was asked for under the notification sid, the outer placement (its AdMob unit).
        final String unit = "unit=" + app.getString(R.string.OUTER_ADMOBIS) + "&";
        assertTrue(StandInServer.recorded().stream().anyMatch(r -> r.query != null && r.query.contains(unit)));

        // A tap opens the ad in its card.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotifyAdActivity.class.getName(), tap.getComponent().getClassName());
        NotifyAdActivity activity = Robolectric.buildActivity(NotifyAdActivity.class, tap).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(AdViewIds.ad_title)).getText().toString());
    }

    /** The daily limit: once reached, the next check posts nothing. */
    @Test
    public void dailyLimitStopsTheNotification() throws Exception {
        OuterAdsConfig.loadPlacement(app, "{\"no_show_limit\": 0, \"no_org_show_limit\": 0}");
        unlock();
        assertNotNull(AppTestSupport.awaitReport("nac", "action", "noasf3"));
        assertNull(posted());
    }
}
