/*
 * Supplies download limits from the device's network state: roaming is reported only when the
 * active network is a mobile network that is roaming, and both the byte and duration limits are
 * Long.MAX_VALUE. The context given at construction is used on each roaming check to look up the
 * connectivity service.
 */
package lornevia.theme;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取下载策略
 */
class DefaultDownloadPolicy implements DownloadPolicy {
    private Context context;
    private NotificationManager notificationManager;


    public DefaultDownloadPolicy(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager)
                this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Check if network is roaming or not.
     *
     * @return
     */
    @Override
    public boolean isRoaming() {
        // Stays false when the connectivity service or the active network is unavailable, so
        // having no network counts as not roaming.
        boolean roaming = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            final boolean isMobile = activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            roaming = isMobile && activeInfo.isRoaming();

        }
        return roaming;
    }

    @Override
    public Long getMaxBytes() {
        return Long.MAX_VALUE;
    }

    @Override
    public Long getMaxDuration() {
        return Long.MAX_VALUE;
    }

}
