package lornevia.theme;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

/**
 * How long the app has been in use: the time since the first-active stamp that
 * OuterAdsManager.start records. The ads' protect times are measured against it.
 */
public class AppUsageTracker {
    private static final AppUsageTracker instance = new AppUsageTracker();

    public static AppUsageTracker getInstance() {
        return instance;
    }

    /**
     * Milliseconds since the first-active stamp; with no stamp stored (0) the whole epoch, so no
     * protect time holds.
     */
    public long getUsageTime() {
        return System.currentTimeMillis() - AdsLimitPrefs.getFirstActiveTime(ThemeApplication.getInstance());
    }
}
