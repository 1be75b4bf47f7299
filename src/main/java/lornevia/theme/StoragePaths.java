package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names of the per-version and per-app folders under the storage root.
 */
class StoragePaths {

    /**
     * The app's version name, or "0" when it can't be read.
     */
    static String getVersionDirName() {
        Context context = DataPipeProxy.getAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * The app's package name, so apps sharing the storage root keep apart.
     */
    static String getSubDirName() {
        return DataPipeProxy.getAppContext().getPackageName();
    }
}
