package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cyrilor.funnykeyboard.theme.AppTestSupport;
import com.cyrilor.funnykeyboard.theme.MainActivity;

import lornevia.theme.goldenchristmas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecallNotificationTest {
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void homeKeyPostsRecallNotificationWhoseTapIsRecordedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.pauseFrames();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DataPipeConfig2.saveRecallNotificationModel("{\"switch\":true,\"limit\":2,\"interval\":6}");
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppTestSupport.run();
        Notification n = shadowOf(nm).getNotification("RECALL_NOTIFICATION".hashCode());
        assertNotNull(n);
        assertEquals("RECALL_NOTIFICATION", n.getChannelId());
        assertEquals(app.getString(R.string.theme_failed_apply), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, RecallPrefs.getRecallTimes());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        assertTrue(RecallPrefs.isClickedNotification());
        assertNotNull(AppTestSupport.awaitReport("click", "module", "recall_notification"));
        assertNotNull(AppTestSupport.awaitReport("class", "act2", 1));

        // once tapped, no further recall notification
        nm.cancelAll();
        RecallPrefs.setRecallTimeStamp(0);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppTestSupport.run();
        assertEquals(0, shadowOf(nm).size());
    }
}
