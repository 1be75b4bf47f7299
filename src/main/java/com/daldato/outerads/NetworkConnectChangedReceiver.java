package com.daldato.outerads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.NetworkUtils2;
import lornevia.theme.NotificationAdScheduler;

/**
 * Registered by OuterAdsManager.start. When a network comes up the notification ad check, which
 * gives up without one, is scheduled again from the last show time.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            NotificationAdScheduler.getInstance().scheduleAd(context.getApplicationContext());
        }
    }
}
