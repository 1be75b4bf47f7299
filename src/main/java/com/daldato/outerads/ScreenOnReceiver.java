package com.daldato.outerads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.FullscreenAdController;
import lornevia.theme.NotificationAdScheduler;

/**
 * Registered by OuterAdsManager.start. When the screen comes on the full-screen outer ad shows;
 * when the user unlocks it the notification ad check is scheduled again from the last show time.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            FullscreenAdController.getInstance(context).showAd();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            NotificationAdScheduler.getInstance().scheduleAd(context.getApplicationContext());
        }
    }
}
