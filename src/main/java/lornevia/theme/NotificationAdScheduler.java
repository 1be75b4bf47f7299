/*
 * Shows notification ads on a repeating timer. scheduleAd stores the context and posts refreshTask
 * to a background HandlerThread, at once on a first run, otherwise after what is left of the
 * configured interval since the last show. Each run passes showAd's gates (user switch, remote
 * switch, protect time, daily limit, network), then requestAd loads through AdCardController. On
 * success it posts notification id 1 and records the show time and daily count.
 */
package lornevia.theme;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class NotificationAdScheduler {

    private static final String TAG = NotificationAdScheduler.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile NotificationAdScheduler instance;

    Context context;
    Handler handler;

    /**
     * Fetched on the first successful show, then reused.
     */
    static NotificationManager notificationManager;

    /**
     * Set when a check gave up for want of a network; NetworkConnectChangedReceiver then runs the
     * check again once one comes up.
     */
    public volatile boolean waitingForNetwork;

    /**
     * Reposts itself after every run whatever showAd decided, so the chain keeps going; e.g. a 6 h
     * interval gives 21,600,000 ms.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            boolean isOrganic = AdsLimitPrefs.isOrganicUser(context);
            showAd(isOrganic);
            handler.postDelayed(this, OuterAdsConfig.getNotificationIntervalHours(context, isOrganic) * 3600000L);
        }
    };

    private NotificationAdScheduler() {
        HandlerThread backgroundThreadHandler = new HandlerThread("no", Process.THREAD_PRIORITY_BACKGROUND);
        backgroundThreadHandler.start();
        handler = new Handler(backgroundThreadHandler.getLooper());
    }

    public static NotificationAdScheduler getInstance() {
        if (instance == null) {
            synchronized (NotificationAdScheduler.class) {
                if (instance == null) {
                    instance = new NotificationAdScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * removeCallbacks before each post keeps at most one pending refreshTask.
     */
    public void scheduleAd(Context context) {
        this.context = context;
        long lastTime = AdsLimitPrefs.getNoShowTime(this.context);
        // No recorded show time and no first-active time counts as a first load.
        if (lastTime <= 0 && AdsLimitPrefs.getFirstActiveTime(this.context) <= 0) {
            DxLogger.logDebug(TAG, "first load");
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        } else {
            boolean isOrganic = AdsLimitPrefs.isOrganicUser(this.context);
            // E.g. 6 h interval, last shown 2 h ago: 21,600,000 − 7,200,000 = 14,400,000 ms (4 h).
            // A negative result is treated by the Handler as zero, so the task runs as soon as
            // possible.
            long postTime = OuterAdsConfig.getNotificationIntervalHours(this.context, isOrganic) * 3600000L
                    - (System.currentTimeMillis() - AdsLimitPrefs.getNoShowTime(this.context));
            handler.removeCallbacks(refreshTask);
            DxLogger.logDebug(TAG, "postTime : " + postTime);
            handler.postDelayed(refreshTask, postTime);
        }
    }

    private void showAd(boolean isOrganic) {
        if (!AdsLimitPrefs.isNoSwitchOn(context)) {
            DxLogger.logDebug(TAG, "notification ad switch is off");
            return;
        }

        if (!OuterAdsConfig.isNotificationSwitchOn(context, isOrganic)) {
            DxLogger.logDebug(TAG, "isOrganic = " + isOrganic + " ,notification ad switch is off");
            AdStatsReporter.report(context, "nac", "noasf1");
            return;
        }

        int proTime = OuterAdsConfig.getNotificationProtectTime(context, isOrganic);
        // E.g. proTime 24 requires 86,400,000 ms of tracked usage before any ad.
        if (proTime * 3600000L > AppUsageTracker.getInstance().getUsageTime()) {
            DxLogger.logDebug(TAG, "isOrganic = " + isOrganic + " ,notification in protect time, protime = " + proTime);
            AdStatsReporter.report(context, "nac", "noasf2");
            return;
        }

        int showLimit = OuterAdsConfig.getNotificationShowLimit(context, isOrganic);
        DxLogger.logDebug(TAG, "showLimit " + showLimit);
        // Only the count is cleared here; the day window itself restarts when a show succeeds.
        if (System.currentTimeMillis() - AdsLimitPrefs.getNoBegin(context) > 24 * 60 * 60 * 1000) {
            AdsLimitPrefs.setNoShowCount(context, 0);
        }
        int showCount = AdsLimitPrefs.getNoShowCount(context);
        DxLogger.logDebug(TAG, "showCount " + showCount);
        // E.g. limit 3 and count 3: refused until the window passes 24 h.
        if (showLimit <= showCount) {
            DxLogger.logDebug(TAG, "isOrganic = " + isOrganic + " ,notification in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            AdStatsReporter.report(context, "nac", "noasf3");
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            AdStatsReporter.report(context, "nac", "noasf4");
            waitingForNetwork = true;
            return;
        }

        requestAd();
    }

    private void requestAd() {
        // Only the first call's sid takes effect, since the controller is a singleton.
        AdCardController adCardController = AdCardController.getInstance(context, AdsFrequency.noFrequency);

        // A fresh listener per request replaces the previous one on the shared controller.
        adCardController.setListener(new NotificationAdListener() {
            @Override
            public void onSuccess(Notification notification, boolean bigView) {
                if (notification != null) {
                    Intent notificationIntent = new Intent(context, NotifyAdActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TOP);
                    // Android 12+ (targetSdk 31 and up) refuses a PendingIntent without a
                    // mutability flag.
                    notification.contentIntent = PendingIntent.getActivity
                            (context, 0, notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    // Fixed id 1, so a new ad notification replaces the previous one.
                    notificationManager.notify(1, notification);
                    AdStatsReporter.report(context, "nac", "nans");
                }
                // null: the ad was an interstitial, which showed itself full screen; it counts too
                AdsLimitPrefs.updateNoShowTime(context);

                long time = System.currentTimeMillis();
                int count;
                // More than 24 h since the window began: restart it with count 1; e.g. otherwise a
                // count of 1 becomes 2.
                if (time - AdsLimitPrefs.getNoBegin(context) > 24 * 60 * 60 * 1000) {
                    AdsLimitPrefs.resetNoBegin(context);
                    count = 1;
                } else {
                    count = AdsLimitPrefs.getNoShowCount(context) + 1;
                }
                AdsLimitPrefs.setNoShowCount(context, count);
            }

            @Override
            public void onError(int errorCode) {
                // Only reported; the next try is the next refreshTask run.
                AdStatsReporter.report(context, "nac", "noasf5");
            }
        });
        adCardController.loadAd();
    }
}
