package com.dl.shell.scenerydispatcher.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lornevia.theme.MessageBus;

/**
 * A new photo from the camera goes to the take photo scene.
 */
public class TakenPhotoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MessageBus.getInstance().dispatch("scenery_take_photo", new Bundle());
    }
}
