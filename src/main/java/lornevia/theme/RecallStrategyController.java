/*
 * Shows a recall prompt while a fixed package is not installed, either as an in-app dialog or as a
 * notification that opens MainActivity. The constructor registers a RecallReceiver on the host for
 * system-dialog-close broadcasts, so unregister must be called when the host goes away.
 * shouldRecall allows the dialog once per controller, because showRecallDialog sets dialogShown.
 * notifyRecall posts the notification only after the remote-config, interval, count and click
 * gates in showNotification pass.
 */
package lornevia.theme;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;

import com.cyrilor.funnykeyboard.theme.MainActivity;
import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import lornevia.theme.goldenchristmas.R;

import java.util.List;

public class RecallStrategyController {

    private ActivityHost activity;
    private final RecallReceiver receiver;
    private boolean dialogShown = false;

    public RecallStrategyController(ActivityHost activity) {
        this.activity = activity;
        receiver = new RecallReceiver(this);
        activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void notifyRecall() {
        Context context = ThemeApplication.getInstance().getApplicationContext();
        // Uses the application context so it works without an activity; the gates in
        // showNotification still apply because bypass is false.
        if (!isPackageInstalled(context, "com.cyrilor.funnykeyboard")) {
            Logger.debugTagged("RecallStrategyController", "展示回流策略通知栏");
            showNotification(context, false);
        }  else {
            Logger.debugTagged("RecallStrategyController", "主包已安装");
        }
    }

    public void unregister() {
        if (activity != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    public boolean shouldRecall(Context context) {
        if (isPackageInstalled(context, "com.cyrilor.funnykeyboard")) {
            Logger.debugTagged("RecallStrategyController", "主包已安装");
        }
        // The dialog is allowed only while the package is absent, this instance has not shown it
        // yet, and the remote switch is on.
        return !isPackageInstalled(context, "com.cyrilor.funnykeyboard") && !dialogShown && DataPipeConfig2.getRecallDialogSwitch();
    }

    public void showRecallDialog() {
        Logger.debugTagged("RecallStrategyController", "展示回流策略对话框");
        activity.getSupportFragmentManager().beginTransaction().add(RecallDialogFragment.newInstance(), "RecallDialogFragment").commit();
        // Setting the flag after the commit makes shouldRecall return false for the rest of this
        // controller's life.
        dialogShown = true;
    }

    private static void showNotification(Context context, boolean bypass) {

        // bypass skips every gate below and also skips recording the show, so such notifications
        // do not count toward the limit.
        if (!bypass) {
            RecallNotificationModel model = DataPipeConfig2.loadRecallNotificationModel();
            if (model == null || !model.switchOn) {
                Logger.debugTagged("RecallStrategyController", "数据通道开关关掉");
                return;
            }
            // The interval is in hours; with 24 the gate needs more than 86400000 ms since the
            // last show, so exactly 24 hours still blocks.
            if (System.currentTimeMillis() - RecallPrefs.getRecallTimeStamp() <= model.interval * 3600000L) {
                Logger.debugTagged("RecallStrategyController", "时间间隔不满足");
                return;
            }
            // Example: with a limit of 2 and two notifications already shown, nothing more is
            // posted.
            if (RecallPrefs.getRecallTimes() >= model.limit) {
                Logger.debugTagged("RecallStrategyController", "展示次数不满足");
                return;
            }
            if (RecallPrefs.isClickedNotification()) {
                Logger.debugTagged("RecallStrategyController", "已经点击过通知栏");
                return;
            }
        }

        // Since Android 8.0 a notification needs a registered channel, so the channel must exist
        // before notify uses its id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "goldenchristmas";
            String description = "goldenchristmas";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("RECALL_NOTIFICATION", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // These flags bring back an existing MainActivity on top instead of stacking a new one,
        // and the extra marks the launch as coming from this notification.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyIntent.putExtra("key_from_recall_notification", true);
        // FLAG_UPDATE_CURRENT keeps any matching pending intent but replaces its extras with
        // these.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder notificationBuilder = new NotificationBuilder(context, "RECALL_NOTIFICATION")
                .setSmallIcon(R.drawable.icon_ticker_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getString(R.string.theme_failed_apply))
                .setContentText(context.getString(R.string.tap_to_setup))
                .setPriority(0)
                .setContentIntent(intent)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id is fixed, so a later notification replaces the earlier one instead of adding
        // another.
        notificationManager.notify("RECALL_NOTIFICATION".hashCode(),  notificationBuilder.build());

        StatsReporter.reportShow("show", "recall_notification");
        StatsReporter.reportActivity(4);

        if (!bypass) {
            // The timestamp and count recorded here feed the interval and limit checks on the next
            // call.
            RecallPrefs.setRecallTimeStamp(System.currentTimeMillis());
            RecallPrefs.setRecallTimes(RecallPrefs.getRecallTimes() + 1);
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        boolean installed = false;
        // Package names are compared ignoring case, and the scan stops at the first match.
        for (int i = 0; i < packages.size(); ++i) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }
}
