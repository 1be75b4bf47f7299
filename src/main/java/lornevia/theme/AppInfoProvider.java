package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

/**
 * The app's name as the feed widget reports it.
 */
public final class AppInfoProvider {

    private AppInfoProvider() {
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    /** The name given, else fallback. */
    public static String getAppName(Context context, String name, String fallback) {
        return TextUtils.isEmpty(name) ? fallback : name;
    }
}
