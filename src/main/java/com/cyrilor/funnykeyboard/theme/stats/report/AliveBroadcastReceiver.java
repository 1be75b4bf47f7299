/*
 * Runs a self-repeating 12-hour alarm. Each "alarm_receiver" broadcast sends an explicit broadcast
 * to AliveReceiver, which reports an alive event. It then books a wake-up alarm that delivers the
 * same action back to this receiver.
 */
package com.cyrilor.funnykeyboard.theme.stats.report;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AliveBroadcastReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the self-scheduled action re-arms the alarm and has AliveReceiver report; other
		// actions are ignored.
		if ("alarm_receiver".equals(intent.getAction())) {
			context.sendBroadcast(new Intent(context, AliveReceiver.class));
			Intent it = new Intent(context, AliveBroadcastReceiver.class);
			it.setAction("alarm_receiver");
			// Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time, so
			// each new alarm replaces the pending one instead of adding another.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// reschedule itself in 12 hours
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// 43200000 ms is 12 × 60 × 60 × 1000. From KitKat on, setExact is needed because
				// plain set may be deferred.
				alarm.setExact(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + 43200000L, pi);
			} else {
				alarm.set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + 43200000L, pi);
			}
		}
	}
}
