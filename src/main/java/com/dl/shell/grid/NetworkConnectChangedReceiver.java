/*
 * Handles a connectivity-change broadcast once. If RefluxUtils reports the network type as wifi or
 * mobile, it notifies VideoGifPreDownloader; otherwise it only logs. In both cases it then
 * unregisters itself through the static registered flag and instance, which the registering code
 * must have set.
 */
package com.dl.shell.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.Logger;
import lornevia.theme.RefluxUtils;
import lornevia.theme.VideoGifPreDownloader;

public class NetworkConnectChangedReceiver extends BroadcastReceiver{
    public static boolean registered = false;
    public static NetworkConnectChangedReceiver instance;
    public void unregister(Context context) {
        // All three checks must pass, so a call before registration, or a repeat call after
        // registered was cleared, does nothing instead of reaching unregisterReceiver.
        if (registered && instance != null && context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                appContext.unregisterReceiver(instance);
                registered = false;
            }
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            String netType = RefluxUtils.getNetworkType(context);
            if (netType.equals("wifi") || netType.equals("mobile")) {
                VideoGifPreDownloader.onNetworkChanged();
            } else {
                if (Logger.isEnabled()) Logger.d("SDKGrid", "Receiver 当前没有网络连接，请确保你已经打开网络2");
            }
            // Unregistering after the first connectivity broadcast makes the receiver one-shot,
            // whether or not a network was found.
            unregister(context);
        }
    }
}
