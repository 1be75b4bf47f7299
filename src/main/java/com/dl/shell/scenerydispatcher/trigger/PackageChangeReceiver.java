package com.dl.shell.scenerydispatcher.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import lornevia.theme.MessageBus;
import lornevia.theme.SceneryGifPreloader;

/**
 * A package added goes to the install scene, a package removed to the uninstall scene; updates of
 * an installed package go to neither.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        Bundle extras = new Bundle();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            extras.putString("shell_dl_scenery_install_pkgname", pkg);
            extras.putLong("scenery_extra_start_time", SystemClock.elapsedRealtime());
            MessageBus.getInstance().dispatch("scenery_install", extras);
            SceneryGifPreloader.onSceneInstalled();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            extras.putString("shell_dl_scenery_uninstall_pkgname", pkg);
            MessageBus.getInstance().dispatch("scenery_uninstall", extras);
        }
    }
}
