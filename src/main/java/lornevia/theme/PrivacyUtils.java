package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The serving config's "privacy" setting names the permission the SDK's ad storage needs (for
 * instance external storage); without one nothing is needed.
 */
public final class PrivacyUtils {
    private PrivacyUtils() {
    }

    public static boolean isAllowed(Context context, String permission) {
        return permission == null || permission.length() == 0
                || context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
