/*
 * Answers grid configuration questions from the objects RemoteConfig parsed. Per-sid getters look
 * the sid up in getGridConfigs() and fall back to GlobalConfig or to a freshly built default
 * object when the sid or package has no entry. The two prompt checks fetch a SwitchItemConfig by
 * key and let shouldShowPrompt combine install time, the config's stamp and the organic type into
 * one of four switches.
 */
package lornevia.theme;

import android.content.Context;

public class GridConfigHelper {
    private static String logTag = "SDKGrid";
    /**
     * Whatever GridAdScheduler.getContext() returns when this class loads is kept and passed to
     * GridPrefs.getInstallTime.
     */
    private static Context context = GridAdScheduler.getContext();

    /**
     * 本地数据通道用于详情页控制
     */
    public static boolean isLocalDetailEnabled() {
        return RemoteConfig.getGlobalConfig().localDetail;
    }

    public static int getProtectTime() {
        return RemoteConfig.getGlobalConfig().protectTime;
    }

    /**
     * For a known sid, nupt already holds the global value unless that sid's JSON overrode it,
     * because RemoteConfig fills missing per-sid fields from GlobalConfig; the same holds for the
     * getters through getDetailNotOrgAd.
     */
    public static int getNewUserProtectTime(int sid) {
        SidItemConfig itemConfig = RemoteConfig.getGridConfigs().get(sid);
        if (itemConfig == null) {
            return RemoteConfig.getGlobalConfig().newUserProtectTime;
        }

        return itemConfig.nupt;
    }

    public static long getProtectTimestamp(int sid) {
        SidItemConfig itemConfig = RemoteConfig.getGridConfigs().get(sid);
        if (itemConfig == null) {
            return RemoteConfig.getGlobalConfig().protectTimestamp;
        }

        return itemConfig.protectStamp;
    }

    public static int getEnterOrgAd(int sid) {
        SidItemConfig itemConfig = RemoteConfig.getGridConfigs().get(sid);
        if (itemConfig == null) {
            return RemoteConfig.getGlobalConfig().enterOriginAd;
        }

        return itemConfig.enterOrgAd;
    }

    public static int getEnterNotOrgAd(int sid) {
        SidItemConfig itemConfig = RemoteConfig.getGridConfigs().get(sid);
        if (itemConfig == null) {
            return RemoteConfig.getGlobalConfig().enterOriginNoneAd;
        }

        return itemConfig.enterNotOrgAd;
    }

    public static int getDetailOrgAd(int sid) {
        SidItemConfig itemConfig = RemoteConfig.getGridConfigs().get(sid);
        if (itemConfig == null) {
            return RemoteConfig.getGlobalConfig().detailOriginAd;
        }

        return itemConfig.detailOrgAd;
    }

    public static int getDetailNotOrgAd(int sid) {
        SidItemConfig itemConfig = RemoteConfig.getGridConfigs().get(sid);

        if (itemConfig == null) {
            return RemoteConfig.getGlobalConfig().detailOriginNoneAd;
        }

        return itemConfig.detailNotOrgAd;
    }

    /**
     * Unknown sids get SidItemConfig defaults, not global ones: showType 1 here, gridCount -1
     * below.
     */
    public static int getShowType(int sid) {
        SidItemConfig sidItem = RemoteConfig.getGridConfigs().get(sid);
        return sidItem != null ? sidItem.showType : new SidItemConfig().showType;
    }

    public static int getGridCount(int sid) {
        SidItemConfig sidItem = RemoteConfig.getGridConfigs().get(sid);

        return sidItem != null ? sidItem.gridCount : new SidItemConfig().gridCount;
    }

    /**
     * A missing sid or a package absent from pkgDetails both yield PkgDetailItem defaults: 3 show
     * times here, launcher false and sdkApi -1 below.
     */
    public static int getShowTimes(int sid, String pkg) {
        SidItemConfig sidItem = RemoteConfig.getGridConfigs().get(sid);
        if (sidItem != null) {
            PkgDetailItem item = sidItem.pkgDetails.get(pkg);
            if (item != null) {
                return item.showTimes;
            }
        }

        return new PkgDetailItem().showTimes;
    }

    public static boolean isLauncher(int sid, String pkg) {
        SidItemConfig sidItem = RemoteConfig.getGridConfigs().get(sid);
        if (sidItem != null) {
            PkgDetailItem item = sidItem.pkgDetails.get(pkg);
            if (item != null) {
                return item.launcher;
            }
        }

        return new PkgDetailItem().launcher;
    }

    public static int getSdkApi(int sid, String pkg) {
        SidItemConfig sidItem = RemoteConfig.getGridConfigs().get(sid);
        if (sidItem != null) {
            PkgDetailItem item = sidItem.pkgDetails.get(pkg);
            if (item != null) {
                return item.sdkApi;
            }
        }

        return new PkgDetailItem().sdkApi;
    }

    /**
     * getSwitchConfig supplies a default object when "shortcut" is absent, and with those defaults
     * every path of shouldShowPrompt returns false.
     */
    public static boolean isShortcutPromptEnabled() {
        SwitchItemConfig shortcutConfig = RemoteConfig.getSwitchConfig("shortcut");
        Logger.log(logTag, "宫格详情页数据通道配置:" + shortcutConfig.toString());

        return shouldShowPrompt(shortcutConfig);
    }

    public static boolean isIconPromptEnabled() {
        SwitchItemConfig iconPromptConfig = RemoteConfig.getSwitchConfig("icon_shortcut");
        Logger.log(logTag, "宫格Icon数据通道配置:" + iconPromptConfig.toString());
        return shouldShowPrompt(iconPromptConfig);
    }

    /**
     * A user is new when the install time is later than item.stamp, and non-organic when
     * AppContextHolder reports anything but OrganicType.ORGANIC. Old users get their switch
     * directly; new users get false until their protect time in hours has passed since install.
     * Example: orgNewProtectTime 6 is 21,600,000 ms, so an organic user who installed 2 hours ago
     * gets false even with orgNewSwitch true.
     */
    private static boolean shouldShowPrompt(SwitchItemConfig item) {
        boolean result = false;
        long installTime = GridPrefs.getInstallTime(context);
        // With the default stamp of 0, any positive install time counts as new; an install time
        // equal to stamp counts as old.
        boolean isNewUser = installTime > item.stamp;
        boolean notOrg = AppContextHolder.getOrganicType() == OrganicType.ORGANIC ? false : true;
        if (notOrg && isNewUser) { // 新用户非org 保护时间
            if ((System.currentTimeMillis() - installTime < item.notOrgNewProtectTime * 3600 * 1000)) {
                Logger.log(logTag, "非org新用户保护时间内,不可展示显示快捷方式的提示文字");
            } else {
                if (Logger.isDebug()) {
                    Logger.log("SDKGrid", "非org新用户广告物料控制是否展示创建快捷方式提示判断： " + item.notOrgNewSwitch);
                }
                result = item.notOrgNewSwitch;
            }
        } else if (notOrg && !isNewUser) { // 老用户非org
            if (Logger.isDebug()) {
                Logger.log("SDKGrid", "非org老用户广告物料控制是否展示创建快捷方式提示判断： " + item.notOrgOldSwitch);
            }
            result = item.notOrgOldSwitch;
        } else if (!notOrg && isNewUser) { // 新用户org
            if ((System.currentTimeMillis() - installTime < item.orgNewProtectTime * 3600 * 1000)) {
                Logger.log(logTag, "org新用户保护时间内,不可展示显示快捷方式的提示文字");
            } else {
                if (Logger.isDebug()) {
                    Logger.log("SDKGrid", "org新用户广告物料控制是否展示创建快捷方式提示判断： " + item.orgNewSwitch);
                }
                result = item.orgNewSwitch;
            }
        } else if (!notOrg && !isNewUser) { // 老用户org
            if (Logger.isDebug()) {
                Logger.log("SDKGrid", "org老用户广告物料控制是否展示创建快捷方式提示判断： " + item.orgOldSwitch);
            }
            result = item.orgOldSwitch;
        }

        return result;
    }
}
