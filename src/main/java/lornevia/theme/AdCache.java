package lornevia.theme;

import android.content.Context;

import com.dl.shell.common.download.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid ads ready to show for a grid id, and how an ad's source type routes its click:
 * sourceType 2 opens the pop-up page, 3 goes straight to the store, any other the recommend page.
 */
public class AdCache {

    /** Ads of sid that are not installed and not yet shown their configured number of times. */
    public static List<GridAdLauncher> loadLaunchers(Context context, int sid) {
        List<GridAdLauncher> launchers = new ArrayList<>();
        int max = GridConfigHelper.getGridCount(sid);
        for (AdData ad : GridAdManagerRegistry.getInstance().getManager(sid).getAdList()) {
            if (max >= 0 && launchers.size() >= max) {
                break;
            }
            if (NetworkUtil.isPackageInstalled(context, ad.pkgName)
                    || GridPrefs.getAlreadyShowCount(context, sid, ad.pkgName) >= GridConfigHelper.getShowTimes(sid, ad.pkgName)) {
                continue;
            }
            launchers.add(new GridAdLauncher(context, ad));
        }
        return launchers;
    }

    public static boolean isCached(Context context, int sid) {
        return !loadLaunchers(context, sid).isEmpty();
    }

    /** Every grid item is an ad, so its ad flag and label show. */
    public static boolean isFlagged(int sourceType, String pkg) {
        return true;
    }

    public static boolean isLabelVisible(int sid, String pkg) {
        return true;
    }

    public static boolean usePopPage(int sourceType) {
        return sourceType == 2;
    }

    public static boolean skipDetailPage(int sourceType) {
        return sourceType == 3;
    }
}
