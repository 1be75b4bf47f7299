/*
 * Keeps a self-rescheduling alarm that preloads ads in the background. scheduleRepeatFetch reads
 * RepeatFetchConfig and, when the switch is on and the interval is not negative, sets an alarm
 * that fires the REPEAT_FETCH_AD broadcast. onReceive stamps lastFetchTime, starts four ad
 * controllers loading and schedules again. The shared static lastFetchTime anchors each exact
 * alarm, so each fetch comes one interval after the previous broadcast was handled.
 */
package com.cyrilor.funnykeyboard.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import lornevia.theme.AdConfig;
import lornevia.theme.DuNativeAdController;
import lornevia.theme.InstallPageAdController;
import lornevia.theme.InterstitialAdController2;
import lornevia.theme.Logger;
import lornevia.theme.RepeatFetchConfig;
import lornevia.theme.ResumePageAdController;

public class RepeatFetchAdReceiver
  extends BroadcastReceiver
{
  /**
   * Starts at class-load time and moves forward on each onReceive; for example, with lastFetchTime
   * 50000 and an interval of 600000 ms the exact alarm fires at elapsed time 650000.
   */
  private static long lastFetchTime = SystemClock.elapsedRealtime();
  
  public static void scheduleRepeatFetch(Context context)
  {
    RepeatFetchConfig config = RepeatFetchConfig.load();
    if (!config.isSwitchOn())
    {
      Logger.debugTagged("RepeatFetchAd", "no switch");
      return;
    }
    // Only negative intervals stop scheduling here; zero passes.
    if (config.getIntervalMillis() < 0L)
    {
      Logger.debugTagged("RepeatFetchAd", "invalid interval time");
      return;
    }
    AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService("alarm");
    if (alarmManager == null)
    {
      Logger.debugTagged("RepeatFetchAd", "AlarmManager is null, skip");
      return;
    }
    Intent intent = new Intent("com.cyrilor.funnykeyboard.theme.action.REPEAT_FETCH_AD");
    // Limiting the intent to the app package keeps the broadcast within it.
    intent.setPackage("lornevia.theme.goldenchristmas");
    // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT
    PendingIntent broadcast = PendingIntent.getBroadcast(context.getApplicationContext(), 1, intent, 134217728);
    // From API 19 a one-shot exact alarm is set and the chain continues from onReceive; below that
    // a repeating alarm starting one second from now carries the schedule by itself.
    if (Build.VERSION.SDK_INT >= 19)
    {
      alarmManager.setExact(2, lastFetchTime + config.getIntervalMillis(), broadcast);
      return;
    }
    alarmManager.setRepeating(2, SystemClock.elapsedRealtime() + 1000L, config.getIntervalMillis(), broadcast);
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Stamped before the switch check, so the time reflects this delivery even when fetching
    // stops.
    lastFetchTime = SystemClock.elapsedRealtime();
    if (!RepeatFetchConfig.load().isSwitchOn())
    {
      Logger.debugTagged("RepeatFetchAd", "no switch, stop fetching");
      return;
    }
    Logger.debugTagged("RepeatFetchAd", "start fetch ad...");
    // All four loads use the application context, a placement id from AdConfig and the same
    // argument 10.
    new InstallPageAdController(context.getApplicationContext(), AdConfig.installFragmentSid, 10).load();
    new ResumePageAdController(context.getApplicationContext(), AdConfig.installResumeSid, 10).load();
    new InterstitialAdController2(context.getApplicationContext(), AdConfig.themeItemSid, 10).load();
    new DuNativeAdController(context.getApplicationContext(), AdConfig.applyThemeSid, 10).load();
    // Rescheduling last chains the next alarm off the lastFetchTime stamped above.
    scheduleRepeatFetch(context);
  }
}
