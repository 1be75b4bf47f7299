/*
 * Reacts to a package broadcast by taking the package name from the intent's data URI and looking
 * up two stored times for it: a scan time and a recall-click time. If either time is set and falls
 * within the last 24 hours, it reports a rec_install event. It then launches the install guide
 * with a pipe id and source tag chosen by the package and by which time is newer.
 */
package com.cyrilor.funnykeyboard.theme.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.DataPipeConfig;
import lornevia.theme.InstallGuideLauncher;
import lornevia.theme.StatsReporter;
import lornevia.theme.ThemePrefs;

import java.net.URI;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		URI uri = URI.create(intent.getDataString());
		String pkgname = uri.getSchemeSpecificPart();
		Long timestamp = ThemePrefs.getTimeStampByKey(pkgname);
		Long clickStamp = ThemePrefs.getRecallClickTime(pkgname);
		// A zero time means nothing is stored for the package. With timestamp 0, now minus 0 is
		// far beyond 24 hours, so only the other time can pass the window check.
		if (timestamp > 0 || clickStamp > 0) {
			long scanAppsecondStamp = System.currentTimeMillis() - timestamp;
			long clickAppsecondStamp = System.currentTimeMillis() - clickStamp;
			if (scanAppsecondStamp < 86400000L || clickAppsecondStamp < 86400000L) { //24 hours
				StatsReporter.reportInstall(context, "rec_install", pkgname);
				if (!"com.cyrilor.funnykeyboard".equals(pkgname)) {
					InstallGuideLauncher.launch(context, pkgname, DataPipeConfig.primaryPipeId, "recomend");
				} else if (timestamp > 0 && timestamp > clickStamp) {
					InstallGuideLauncher.launch(context, pkgname, DataPipeConfig.secondaryPipeId,
							"guide_install");
				} else if (clickStamp > 0 && clickStamp > timestamp) {
					InstallGuideLauncher.launch(context, pkgname, DataPipeConfig.themePipeId,
							"recall_install");
				}
			}

		}
	}
}
