/*
 * On any broadcast, whatever its action, logs under the RepeatFetchAd tag and has
 * RepeatFetchAdReceiver schedule the next ad-fetch alarm.
 */
package com.cyrilor.funnykeyboard.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.Logger;

public class BootReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Logger.debugTagged("RepeatFetchAd", "receive broadcast");
    RepeatFetchAdReceiver.scheduleRepeatFetch(context);
  }
}
