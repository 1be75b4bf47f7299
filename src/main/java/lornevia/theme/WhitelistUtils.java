package lornevia.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;

/**
 * Packages whose install or exit never shows a scene: this app, system apps and the packages of
 * the config's whitelist.
 */
public class WhitelistUtils {
    public static boolean isInWhitelist(Context context, String pkg) {
        if (context.getPackageName().equals(pkg)) {
            return true;
        }
        JSONArray list = SceneUtils.getConfig(context).optJSONArray("whitelist");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (pkg.equals(list.optString(i))) {
                return true;
            }
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
