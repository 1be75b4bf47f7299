/*
 * Logs every broadcast it receives and sends an alive report only for the
 * "com.cyrilor.funnykeyboard.hd" action. The report uses the ThemeApplication instance rather than
 * the receiver's context.
 */
package com.cyrilor.funnykeyboard.theme.stats.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import lornevia.theme.Logger;
import lornevia.theme.StatsReporter;

public class NotificationEventReciver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context c, final Intent flag) {
		String action = flag.getAction();
		Logger.infoTagged("NotificationEventReciver", "onReceive action=" + flag.getAction());
		if ("com.cyrilor.funnykeyboard.hd".equals(action)) {
			StatsReporter.reportAliveFor(ThemeApplication.getInstance());
		}
	}
}
