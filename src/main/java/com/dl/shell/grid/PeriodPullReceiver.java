/*
 * Runs a grid data pull, tagged with this receiver's name, and then starts video/GIF pre-download,
 * but only when the broadcast action is "pull_ad_action_" followed by this app's package name. Any
 * other action is only logged.
 */
package com.dl.shell.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lornevia.theme.GridAdScheduler;
import lornevia.theme.Logger;
import lornevia.theme.VideoGifPreDownloader;

public class PeriodPullReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.isEnabled()) Logger.d("SDKGrid", "receive action: " + action);
        if (TextUtils.equals(action, "pull_ad_action_" + context.getPackageName())) {
            GridAdScheduler.pullGridData("PeriodPullReceiver");
            VideoGifPreDownloader.startPreDownload();
        }
    }
}
