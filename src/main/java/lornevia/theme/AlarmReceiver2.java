/*
 * Handles the library's refresh alarm: each broadcast with the matching action refreshes install
 * info through IplLib, then sets a new one-shot alarm for 12 hours later, so the alarms continue
 * as a chain.
 */
package lornevia.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the action string must match the one IplLib.scheduleAlarm
        // uses, so both refer to the same PendingIntent.
        if ("com.ipl.iplclient.lib.ACTION_ALARM_RECEIVER".equals(intent.getAction())) {
            IplLib.refreshInstallInfo();
            Intent intentAlarm = new Intent(context, AlarmReceiver2.class);
            intentAlarm.setAction("com.ipl.iplclient.lib.ACTION_ALARM_RECEIVER");
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 43200000 ms is 12 hours; RTC uses wall-clock time and does not wake a sleeping
                // device.
                am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 43200000L, pi);
            } else {
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 43200000L, pi);
            }
        }
    }
}
