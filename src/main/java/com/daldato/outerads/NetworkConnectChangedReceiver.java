package com.daldato.outerads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.NetworkUtils2;
import lornevia.theme.NotificationAdScheduler;

/**
 * Registered by OuterAdsManager.start. When a network comes up after the notification ad check
 * gave up for want of one, the check is scheduled again from the last show time.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationAdScheduler scheduler = NotificationAdScheduler.getInstance();
        if (scheduler.waitingForNetwork && NetworkUtils2.isNetworkAvailable(context)) {
            scheduler.waitingForNetwork = false;
            scheduler.scheduleAd(context.getApplicationContext());
        }
    }
}
