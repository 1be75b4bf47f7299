package com.dl.shell.scenerydispatcher.trigger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lornevia.theme.MessageBus;

/**
 * The period task: while registered, each period alarm asks the memory usage and disk usage
 * scenes and sets the next alarm.
 */
public class PeriodTrigger {
    private static final long PERIOD = 21600000L;
    private static PeriodTrigger instance;
    private volatile boolean registered;

    public static synchronized PeriodTrigger getInstance() {
        if (instance == null) {
            instance = new PeriodTrigger();
        }
        return instance;
    }

    public void register() {
        registered = true;
    }

    public void unregister() {
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void onPeriodTask(Context context) {
        if (!registered) {
            return;
        }
        MessageBus.getInstance().dispatch("scenery_memoryusage", new Bundle());
        MessageBus.getInstance().dispatch("scenery_disk_usage", new Bundle());
        // the same alarm as SceneTriggerManager.schedulePeriodAlarm, one period on
        PendingIntent pi = PendingIntent.getBroadcast(context, 1,
                new Intent(context.getPackageName() + "_action_scene_periodtask"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + PERIOD, pi);
    }
}
