package com.dl.shell.scenerydispatcher.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lornevia.theme.AppMonitor;
import lornevia.theme.MessageBus;

/**
 * Screen on: the app exit check runs and the flashlight scene is asked; screen off stops the
 * check. The exit check's restart alarm starts it again.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AppMonitor.getInstance(context).startListener();
            MessageBus.getInstance().dispatch("scenery_flashlight", new Bundle());
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppMonitor.getInstance(context).clearListener();
        } else if ((context.getPackageName() + "_action_scenerysdk_task_restart").equals(action)) {
            AppMonitor.getInstance(context).startListener();
        }
    }
}
