/*
 * Logs the received action and sends an alive report for the given context. AliveBroadcastReceiver
 * targets it explicitly on each alarm.
 */
package com.cyrilor.funnykeyboard.theme.stats.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lornevia.theme.Logger;
import lornevia.theme.StatsReporter;

public class AliveReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		Logger.debug("Received: " + intent.getAction());
		StatsReporter.reportAliveFor(context);
	}
}
