package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import pic.com.updateguidelib.AlarmBroadcastReceiver;
import pic.com.updateguidelib.NotificationJumpActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateGuideTest {
    private static final String NEWER = "{\"version_code\":2,\"version_name\":\"1.1\",\"dialog_switch\":true,"
            + "\"dialog_interval\":0,\"dialog_max\":1,\"noti_switch\":true,\"noti_interval\":0,\"noti_max\":1}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SceneTestSupport.dropSingletons(UpdateGuideManager.class, PullScheduler.class, UpdateGuidePrefs.class);
        StandInServer.clearRecorded();
    }

    private void start() {
        UpdateGuideManager.start(app, StandInServer.start() + "/appLock/getConf");
    }

    @Test
    public void configPullStoresTheServersAnswerAndAFailedPullKeepsIt() throws Exception {
        start();
        SceneTestSupport.await("config pulled", () -> UpdateGuidePrefs.getInstance().getSavedVersionCode() == 2);
        UpdateGuidePrefs prefs = UpdateGuidePrefs.getInstance();
        assertEquals("1.1", prefs.getSavedVersionName());
        assertTrue(prefs.isDialogEnabled());
        assertEquals(3, prefs.getNotiMax());
        StandInServer.Recorded req = null;
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            if (r.path.equals("/appLock/getConf")) {
                req = r;
            }
        }
        assertTrue(req.query, req.query.contains("module=updateguide"));
        assertTrue(req.body, req.body.contains("conf_utime=0"));
        SceneTestSupport.await("pull time kept", () -> prefs.getLastPullTime() > 0);

        ConfigPuller.url = StandInServer.baseUrl() + "/no/such/route";
        assertFalse(new ConfigPuller(app).pull());
        assertEquals(2, prefs.getSavedVersionCode());
        assertEquals(3, prefs.getDialogMax());
    }

    @Test
    public void alarmShowsTheNotificationWhichOpensTheGuide() throws Exception {
        start();
        AppsConfigStore.save(NEWER, app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        new AlarmBroadcastReceiver().onReceive(app, new Intent("alarm_receiver"));
        assertNotNull(shadowOf(nm).getNotification(1001));
        assertEquals(1, UpdateGuidePrefs.getInstance().getNotiCount());

        Robolectric.buildActivity(NotificationJumpActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1001));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateGuideDialog);
        assertTrue(dialog.isShowing());

        // past its limit of one, the next alarm shows nothing
        new AlarmBroadcastReceiver().onReceive(app, new Intent("alarm_receiver"));
        assertNull(shadowOf(nm).getNotification(1001));
    }

    @Test
    public void dialogUpdateOpensTheStoreAndHomeKeyOrLimitOrUpToDateKeepItAway() throws Exception {
        start();
        AppsConfigStore.save(NEWER, app);
        UpdateGuideManager manager = UpdateGuideManager.getInstance();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // no Play services beside it: its advertising-id service doesn't bind
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        manager.showDialogIfNeeded(app);
        UpdateGuideDialog dialog = manager.dialog;
        assertNotNull(dialog);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        dialog.findViewById(R.id.btn_update).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", open.getPackage());
        assertTrue(open.getDataString(), open.getDataString().contains("details?id=" + app.getPackageName()));
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        // limit of one reached
        manager.showDialogIfNeeded(app);
        assertNull(manager.dialog);

        // a new limit: the home key dismisses it
        AppsConfigStore.save("{\"dialog_max\":5,\"dialog_interval\":0}", app);
        manager.showDialogIfNeeded(app);
        dialog = manager.dialog;
        assertTrue(dialog.isShowing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // each dismissed dialog has let go of its home-key receiver
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver() instanceof CloseSystemDialogsReceiver);
        }

        // up to date: no dialog, and the counts start again
        AppsConfigStore.save("{\"version_code\":1,\"version_name\":\"1.0\"}", app);
        manager.showDialogIfNeeded(app);
        assertNull(manager.dialog);
        assertEquals(0, UpdateGuidePrefs.getInstance().getShowCount());
    }
}
