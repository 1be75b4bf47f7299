package com.daldato.outerads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.NotificationAdScheduler;

/**
 * Registered by OuterAdsManager.start. When the user unlocks the screen the notification ad check
 * is scheduled again from the last show time.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            NotificationAdScheduler.getInstance().scheduleAd(context.getApplicationContext());
        }
    }
}
