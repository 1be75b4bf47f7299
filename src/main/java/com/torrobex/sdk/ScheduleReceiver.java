package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.AdManager;

/**
 * The SDK's fetch alarm (SessionHandler.scheduleAlarm): each alarm asks the SDK for a background
 * fetch, which re-arms the alarm and fetches what is due.
 */
public class ScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdManager.getInstance(context.getApplicationContext()).requestBackgroundFetch();
    }
}
