package lornevia.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class ServerConfigScheduler {

    private static BroadcastReceiver alarmReceiver;
    static final ArrayList<ServerConfigTask> tasks = new ArrayList<>();
    static String configAction;

    static {
        configAction = "com.xlab.commontools" + ".action.SERVER_CONFIG_ALARM";
    }

    public static void scheduleAlarm(Context context) {
        if (alarmReceiver == null) {
            configAction = context.getPackageName() + ".action.SERVER_CONFIG_ALARM";
            alarmReceiver = new ServerConfigAlarmReceiver();
            context.registerReceiver(alarmReceiver, new IntentFilter(configAction));

            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(configAction);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, 8 * 3600 * 1000, pendingIntent);
            } catch (SecurityException e) {
                // The alarm is skipped if it may not be set.
            }
        }
    }


    public static void runTasks() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (tasks) {
                    for (ServerConfigTask task : tasks) {
                        task.execute();
                    }
                }
            }
        };

        thread.start();
    }

    public static void addTask(ServerConfigTask task) {
        if (task != null) {
            synchronized (tasks) {
                if (!tasks.contains(task)) {
                    tasks.add(task);
                }
            }
        }
    }
}
