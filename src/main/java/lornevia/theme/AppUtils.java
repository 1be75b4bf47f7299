package lornevia.theme;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default preferences ("DEntry" + index) and makes the grid's store referrers.
 */
public class AppUtils {
    public static String getPrefString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    /** The store referrer of a grid entry: this app as source, medium and campaign as given. */
    public static String getReferrer(Context context, String medium, String campaign) {
        return GuideUtils.getReferrerTag(context, medium, campaign);
    }
}
