package lornevia.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The app exit check: while listening, it reads which app came to the front from the usage
 * events, and an app that leaves the front triggers the switch-app scene.
 */
public class AppMonitor {
    private static final long CHECK_INTERVAL = 2000L;
    private static AppMonitor instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    private long lastCheckTime;
    private String foregroundPkg;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            if (listening) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    private AppMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppMonitor(context);
        }
        return instance;
    }

    /** Starts the check if the exit check is on and it isn't running yet. */
    public void startListener() {
        if (listening || !NetworkUtil.isExitCheckEnabled() || Build.VERSION.SDK_INT < 21) {
            return;
        }
        listening = true;
        lastCheckTime = System.currentTimeMillis();
        handler.postDelayed(checkTask, CHECK_INTERVAL);
    }

    public void clearListener() {
        listening = false;
        foregroundPkg = null;
        handler.removeCallbacks(checkTask);
    }

    /** Restarts the check at the given time (ScreenOnReceiver gets the alarm). */
    public static void scheduleExitCheck(Context context, long triggerTime) {
        Intent intent = new Intent(context.getPackageName() + "_action_scenerysdk_task_restart");
        intent.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, triggerTime, pi);
    }

    void checkForeground() {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(lastCheckTime, now);
        lastCheckTime = now;
        String exited = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) {
                continue;
            }
            String pkg = event.getPackageName();
            if (foregroundPkg != null && !foregroundPkg.equals(pkg)) {
                exited = foregroundPkg;
            }
            foregroundPkg = pkg;
        }
        if (exited != null && !exited.equals(context.getPackageName())) {
            Bundle extras = new Bundle();
            extras.putString("scener_extra_switchapp_exit_pkgname", exited);
            MessageBus.getInstance().post("scenery_switch_app", extras);
        }
    }
}
