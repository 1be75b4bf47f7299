/*
 * Receiver that handles each "alarm_receiver" broadcast by letting UpdateGuideManager handle the
 * alarm and then re-arming an alarm aimed at itself two hours later, so the cycle repeats for as
 * long as the alarm keeps firing.
 */
package pic.com.updateguidelib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import lornevia.theme.UpdateGuideManager;

public class AlarmBroadcastReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ("alarm_receiver".equals(intent.getAction()))
    {
      UpdateGuideManager.getInstance().handleAlarm(context);
      // schedule the next alarm two hours from now
      Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
      alarmIntent.setAction("alarm_receiver");
      // Request code 0 with FLAG_UPDATE_CURRENT (134217728) reuses the same PendingIntent, so a
      // re-arm replaces the pending alarm instead of adding another.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
      // Type 0 is RTC, so 7200000 ms is two hours of wall-clock time without waking the device;
      // setExact needs API 19.
      if (Build.VERSION.SDK_INT >= 19)
      {
        alarmManager.setExact(0, System.currentTimeMillis() + 7200000L, pendingIntent);
      }
      else
      {
        alarmManager.set(0, System.currentTimeMillis() + 7200000L, pendingIntent);
      }
    }
  }
}
