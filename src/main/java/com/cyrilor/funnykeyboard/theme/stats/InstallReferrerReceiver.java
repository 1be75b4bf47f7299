/*
 * Handles install-referrer broadcasts by first passing every intent to the library receiver of the
 * same name. Only for the INSTALL_REFERRER action does it mark the user as non-organic in both
 * preference stores. When that intent also carries a non-empty "referrer" extra, it reports the
 * referrer and stores it.
 */
package com.cyrilor.funnykeyboard.theme.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import lornevia.theme.AdsLimitPrefs;
import lornevia.theme.StatsReporter;
import lornevia.theme.ThemePrefs;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new com.ipl.iplclient.receiver.InstallReferrerReceiver().onReceive(context, intent);
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			ThemePrefs.setOrganicUser(context, false);
			AdsLimitPrefs.setOrganicUser(context, false);

			Bundle extra = intent.getExtras();
			if (extra != null) {
				String referrer = extra.getString("referrer");
				if (!TextUtils.isEmpty(referrer)) {
					// 上报统计
					StatsReporter.reportInstallReferrer(context, referrer);
					ThemePrefs.setReferrer(referrer);
				}
			}
		}
	}
}
