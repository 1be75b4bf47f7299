package lornevia.theme;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default preferences, where the store referrers ("DEntry" + index) are kept.
 */
public class AppUtils {
    public static String getPrefString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
