/*
 * Attributes freshly installed packages to earlier ad clicks. For an install that is not a
 * replacement, onPackageAdded takes the package name from the intent data. It deletes any stored
 * shortcut for that package, and if a special entry was clicked within the last hour it reports a
 * desktop install, clears the entry and stops. Otherwise it checks the stored ad for each page
 * type. When the package matches and that page was clicked within the hour, it records the show
 * count and passes the ad to dispatchPage, which chooses the report by page type.
 */
package com.dl.shell.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dl.shell.common.download.AdData;

import lornevia.theme.GridStatsReporter;
import lornevia.theme.GridAdScheduler;
import lornevia.theme.GridConfigHelper;
import lornevia.theme.GridPrefs;
import lornevia.theme.Logger;
import lornevia.theme.NotifyTask;
import lornevia.theme.ShortcutCallback;
import lornevia.theme.ShortcutHelper;

import java.net.URI;
import java.util.Map;

public class PackageChangeReceiver extends BroadcastReceiver {
    /**
     * Page types are checked in this order; each string is also the key dispatchPage matches to
     * pick a report.
     */
    private static final String[] pageTypes = new String[]{
            "recommend_page",
            "grid_icon",
            "pop_page"
    };
    /**
     * Created on the first ADDED broadcast and reused afterwards; it only logs whether the
     * shortcut deletion succeeded.
     */
    private ShortcutCallback listener;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
                onPackageRemoved(context, intent);
            } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                if (listener == null) {
                    listener = new ShortcutCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.d("SDKGrid", "删除快捷方式");
                        }

                        @Override
                        public void onFailure() {
                            Logger.d("SDKGrid", "快捷方式删除失败");
                        }
                    };
                }
                onPackageAdded(context, intent);
            }
        }
    }

    private void onPackageRemoved(Context context, Intent intent) {

    }

    private void onPackageAdded(Context context, Intent intent) {
        // EXTRA_REPLACING is true when an installed app is updated, so updates are not treated as
        // new installs.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (!replacing) {
            // The data string has the form "package:com.example.app", and its scheme-specific part
            // is the bare name "com.example.app".
            String packQuery = intent.getDataString();
            URI uri = URI.create(packQuery);
            String pkgName = uri.getSchemeSpecificPart();
            if (!TextUtils.isEmpty(pkgName)) {
                if (Logger.isEnabled()) Logger.d("ShortCut", "onPackageAdded pkgName = " + pkgName);
                Map<String, NotifyTask> shortcutMap = GridPrefs.getShortcutMap(context);
                // The shortcut is deleted only for packages that have an entry in the stored
                // shortcut map; others go straight to the page-type loop.
                if (shortcutMap.containsKey(pkgName)) {
                    NotifyTask notifyTask = shortcutMap.get(pkgName);
                    ShortcutHelper.deleteShortcut(context, notifyTask, listener);
                    String specialEntry = GridPrefs.getSpecialEntry(context);
                    long spcialClickTime = GridPrefs.getSpecialClickTime(context);
                    if (Logger.isEnabled()) Logger.d("SDKGrid", "GridReportHelper specialGridEntry:" + specialEntry + " spcialGridClickTime:" + spcialClickTime);
                    // The window is 60 * 60 * 1000 = 3,600,000 ms, so a click at time T counts
                    // until T + 3,600,000. A stored click time of 0 fails the > 0 test, which is
                    // the state the reset below leaves.
                    if (!TextUtils.isEmpty(specialEntry) && spcialClickTime > 0 && (System.currentTimeMillis() - spcialClickTime) < 60 * 60 * 1000) {
                        GridStatsReporter.reportDeskTopInstall(GridAdScheduler.gridIdR, pkgName);
                        // Saving an empty entry and a 0 time makes the check above fail for later
                        // installs, so one click is reported once. The return also skips the
                        // page-type reports.
                        GridPrefs.saveSpecialEntry(context, "", 0L);
                        return;
                    }
                }
                AdData adData;
                // The loop does not stop after a match, so each page type whose stored ad names
                // this package and was clicked within the hour is reported.
                for (String type : pageTypes) {
                    adData = GridPrefs.getAddata(context, type);
                    if (adData != null && pkgName.equals(adData.pkgName)) {
                        long clickTime = GridPrefs.getRecommendClickTime(context, type);
                        if (clickTime > 0 && (System.currentTimeMillis() - clickTime) < 60 * 60 * 1000) {
                            int showTimes = GridConfigHelper.getShowTimes(adData.sid, adData.pkgName);
                            // Stores the configured show count for this sid and package as its
                            // already-shown count before the install is reported.
                            GridPrefs.setAlreadyShowCount(context, adData.sid, adData.pkgName, showTimes);
                            dispatchPage(adData, type);
                        }
                    }
                }
            }
        }
    }

    /**
     * A type outside the three known strings produces no report.
     */
    private void dispatchPage(AdData data, String type) {
        if ("grid_icon".equals(type)) {
            GridStatsReporter.reportGridEntryInstall(data);
        } else if ("recommend_page".equals(type)) {
            GridStatsReporter.reportRecommendPageInstall(data);
        } else if ("pop_page".equals(type)) {
            GridStatsReporter.reportPopPageInstall(data);
        }
    }
}
