package com.dl.shell.scenerydispatcher.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lornevia.theme.MessageBus;
import lornevia.theme.NetworkUtil;
import lornevia.theme.SceneUtils;
import lornevia.theme.SceneryAdManager;
import lornevia.theme.SceneryGifPreloader;

/**
 * Network changes: joining a Wi-Fi network goes to the net safety scene (networks joined before
 * stay silent), and a working network refreshes the scene ads and their gifs. Also gets the
 * period task alarms.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((context.getPackageName() + "_action_scene_periodtask").equals(action)) {
            PeriodTrigger.getInstance().onPeriodTask(context);
        } else if ((context.getPackageName() + "_action_scene_periodtask_restart").equals(action)) {
            SceneUtils.setPeriodTaskRestartTime(context, 0);
            PeriodTrigger.getInstance().register();
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            String ssid = NetworkUtil.getConnectedSsid(context);
            if (ssid != null) {
                Bundle extras = new Bundle();
                extras.putString("extra_shell_scene_netchange_ssid", ssid);
                MessageBus.getInstance().dispatch("scenery_netsafe", extras);
                SceneUtils.addConnectedSsid(context, ssid);
            }
            if (NetworkUtil.isNetworkAvailable(context)) {
                SceneryAdManager.getInstance().requestAd();
                SceneryGifPreloader.onNetworkChanged();
            }
        }
    }
}
