package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Tells whether a browser that offers Custom Tabs is installed.
 */
public final class CustomTabsSupport {

    private CustomTabsSupport() {
    }

    public static boolean isSupported(Context context) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("android.support.customtabs.action.CustomTabsService"), 0);
        return services != null && !services.isEmpty();
    }
}
