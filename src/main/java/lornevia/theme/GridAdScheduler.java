package lornevia.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dl.shell.grid.NetworkConnectChangedReceiver;
import com.dl.shell.grid.PackageChangeReceiver;
import com.dl.shell.grid.PeriodPullReceiver;
import com.dl.shell.grid.innerpop.HomeSceneActivity;

/**
 * Starts the grid ads: holds the application context and the grid ids (F the full-screen card, H
 * the home scene, R the desktop shortcut), schedules the periodic pull broadcast that
 * PeriodPullReceiver takes, registers the network receiver that pre-downloads on a change and the
 * package receiver that attributes installs (no manifest receiver gets these from API 26 on),
 * opens the home scene when the user goes home, and adds the grid's data pipe (the application
 * registers the pipes).
 */
public class GridAdScheduler {
    private static Context context;
    private static int gridIdF;
    private static int gridIdH;
    public static int gridIdR;
    /** Set while a grid ad request is in flight; a grid item then opens the pop-up page. */
    public static volatile boolean gridLoadPending;

    /** Called by the application once, at start. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        gridIdF = context.getResources().getInteger(R.integer.grid_sid_f);
        gridIdH = context.getResources().getInteger(R.integer.grid_sid_h);
        gridIdR = context.getResources().getInteger(R.integer.grid_sid_r);
        DataPipeRegistry.getInstance().add(new GridConfigHandler(context.getString(R.string.grid_data_pipe)));
        schedulePull();
        registerNetworkReceiver();
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        context.registerReceiver(new PackageChangeReceiver(), packages);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    context.startActivity(new Intent(context, HomeSceneActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static Context getContext() {
        return context;
    }

    public static int getGridIdF() {
        return gridIdF;
    }

    public static int getGridIdH() {
        return gridIdH;
    }

    public static int[] getGridIds() {
        return new int[]{gridIdF, gridIdH, gridIdR};
    }

    /** Asks the ad server for every grid id, each within its manager's gates. */
    public static void pullGridData(String from) {
        Logger.d("SDKGrid", "pullGridData from " + from);
        for (int sid : getGridIds()) {
            if (IdValidator.isValid(sid)) {
                GridAdManagerRegistry.getInstance().getManager(sid).requestData();
            }
        }
    }

    /** The first pull goes out now, then one every proid_hours (data pipe, 6 by default). */
    private static void schedulePull() {
        Intent intent = new Intent("pull_ad_action_" + context.getPackageName());
        intent.setClass(context, PeriodPullReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long interval = RemoteConfig.getGlobalConfig().proidHours * AlarmManager.INTERVAL_HOUR;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pending);
    }

    private static void registerNetworkReceiver() {
        if (!NetworkConnectChangedReceiver.registered) {
            NetworkConnectChangedReceiver.instance = new NetworkConnectChangedReceiver();
            context.registerReceiver(NetworkConnectChangedReceiver.instance,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            NetworkConnectChangedReceiver.registered = true;
        }
    }
}
