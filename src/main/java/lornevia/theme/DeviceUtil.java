/*
 * Treats any non-Meizu brand at API 15 or later as supported.
 */
package lornevia.theme;

import android.os.Build;

public class DeviceUtil {

    public static final boolean isMeizu = Build.BRAND.toUpperCase().equals("MEIZU");

    public static boolean isSupported() {
        return (!isMeizu) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }
}
