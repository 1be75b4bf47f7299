/*
 * Chooses which stored home scene settings apply to the current user. Each getter picks the
 * organic or non-organic value by its flag, and the on/off switch also picks newer or older values
 * by install time.
 */
package lornevia.theme;

import android.content.Context;

public class HomeSceneConfig {

    /**
     * Holds whatever GridAdScheduler returned when this class was first loaded, and every method
     * below reuses it.
     */
    private static Context context = GridAdScheduler.getContext();

    /**
     * 互推开关
     */
    public static boolean isSceneEnabled(boolean isOrgType) {
        long installTime = GridPrefs.getInstallTime(GridAdScheduler.getContext());
        long divTime = GridPrefs.getFsUserDivTime(context);
        // Users installed at or after the split time get the new switches; for example, an
        // installTime equal to divTime counts as new.
        if (installTime >= divTime) {
            return isOrgType ? GridPrefs.getInnerNewOrgSwitch(context) : GridPrefs.getInnerNewSwitch(context);
        } else {
            return isOrgType ? GridPrefs.getInnerOrgSwitch(context) : GridPrefs.getInnerSwitch(context);
        }
    }

    /**
     * 互推保护时间
     */
    public static int getProtectHours(boolean isOrgType) {
        return isOrgType ? GridPrefs.getInnerOrgProTime(context) : GridPrefs.getInnerProTime(context);
    }

    /**
     * 互推每天展示限制次数
     */
    public static int getShowLimit(boolean isOrgType) {
        return isOrgType ? GridPrefs.getInnerOrgShowLimit(context) : GridPrefs.getInnerShowLimit(context);
    }

    /**
     * 互推间隔时间
     */
    public static int getIntervalMinutes(boolean isOrgType) {
        return isOrgType ? GridPrefs.getInnerOrgIntervalMinute(context) : GridPrefs.getInnerIntervalMinute(context);
    }
}
