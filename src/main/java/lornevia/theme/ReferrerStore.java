package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The install-referrer library's saved state: the referrer once confirmed, the deferred deep
 * link once resolved (an empty one counts), how often it was fetched, the two latest context
 * report times and the last install-info refresh.
 */
public class ReferrerStore {
    private static ReferrerStore instance;
    private final SharedPreferences prefs;

    private ReferrerStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ipl_referrer", Context.MODE_PRIVATE);
    }

    public static synchronized ReferrerStore getInstance(Context context) {
        if (instance == null) {
            instance = new ReferrerStore(context);
        }
        return instance;
    }

    public boolean isReferrerConfirmed() {
        return prefs.getBoolean("referrer_confirmed", false);
    }

    /** The data for referrer (null: none) and the deep link known so far. */
    public ReferrerData createReferrer(String referrer) {
        return new ReferrerData(referrer, prefs.getString("deep_link", null));
    }

    /** Keeps data's referrer and marks the referrer confirmed. */
    public void saveReferrer(ReferrerData data) {
        prefs.edit().putString("referrer", data.getReferrer()).putBoolean("referrer_confirmed", true).apply();
    }

    public ReferrerData loadReferrer(IplConfig config) {
        return new ReferrerData(prefs.getString("referrer", null), prefs.getString("deep_link", null));
    }

    public ReferrerSource getReferrerSource() {
        return new ReferrerSource(prefs.getString("referrer", null));
    }

    public boolean hasDeepLink() {
        return prefs.contains("deep_link");
    }

    public void setDeepLink(String deepLink) {
        prefs.edit().putString("deep_link", deepLink).apply();
    }

    public int getDeepLinkFetchCount() {
        return prefs.getInt("deep_link_fetch_count", 0);
    }

    public void increaseDeepLinkFetchCount() {
        prefs.edit().putInt("deep_link_fetch_count", getDeepLinkFetchCount() + 1).apply();
    }

    /** The two latest context report times, newest first; null before the first. */
    public long[] getContextReportTimes() {
        long last = prefs.getLong("context_report_0", 0);
        if (last == 0) {
            return null;
        }
        long before = prefs.getLong("context_report_1", 0);
        return before == 0 ? new long[]{last} : new long[]{last, before};
    }

    public void addContextReportTime(long time) {
        prefs.edit().putLong("context_report_1", prefs.getLong("context_report_0", 0))
                .putLong("context_report_0", time).apply();
    }

    public long getInstallInfoRefreshTime() {
        return prefs.getLong("install_info_refresh_time", 0);
    }

    public void markInstallInfoRefreshed() {
        prefs.edit().putLong("install_info_refresh_time", System.currentTimeMillis()).apply();
    }
}
