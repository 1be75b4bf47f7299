/*
 * Parses the JSON string from GridPrefs.getDataPipe into three lazily built caches: a
 * GlobalConfig, SidItemConfig objects by sid from the "grid" array, and SwitchItemConfig objects
 * for "icon_shortcut" and "shortcut". Each getter loads its cache on first use and then returns
 * the same object. The grid loader calls getGlobalConfig() for per-sid fallbacks, so the global
 * config is built first. Each loader creates its container before parsing, so a parse error leaves
 * defaults or a partly filled map rather than null.
 */
package lornevia.theme;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {

    private static GlobalConfig globalConfig = null;

    private static void loadGlobalConfig() {
        String dataPipe = GridPrefs.getDataPipe(GridAdScheduler.getContext());
        globalConfig = new GlobalConfig();
        try {
            // A missing "globalconfig" object leaves globalConfigJson null, so the next line
            // throws and the catch keeps every GlobalConfig default; input that is not valid JSON
            // ends the same way.
            JSONObject globalConfigJson = new JSONObject(dataPipe).optJSONObject("globalconfig");

            globalConfig.protectTime = globalConfigJson.optInt("protect_time", globalConfig.protectTime);
            globalConfig.proidHours = globalConfigJson.optInt("proid_hours", globalConfig.proidHours);
            globalConfig.localDetail = globalConfigJson.optBoolean("local_detail", globalConfig.localDetail);
            globalConfig.cardLocalDetail = globalConfigJson.optBoolean("card_local_detail", globalConfig.cardLocalDetail);
            globalConfig.newUserProtectTime = globalConfigJson.optInt("common_new_user_protect_time", globalConfig.newUserProtectTime);
            globalConfig.protectTimestamp = globalConfigJson.optLong("common_protect_timestamp", globalConfig.protectTimestamp);
            globalConfig.enterOriginAd = globalConfigJson.optInt("common_enter_oragin_ad", globalConfig.enterOriginAd);
            globalConfig.enterOriginNoneAd = globalConfigJson.optInt("common_enter_oragin_none_ad", globalConfig.enterOriginNoneAd);
            globalConfig.detailOriginAd = globalConfigJson.optInt("common_detail_oragin_ad", globalConfig.detailOriginAd);
            globalConfig.detailOriginNoneAd = globalConfigJson.optInt("common_detail_oragin_none_ad", globalConfig.detailOriginNoneAd);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadGlobalConfig always assigns a non-null object, so later calls reuse the first parse.
     */
    public static GlobalConfig getGlobalConfig() {
        if (globalConfig == null) {
            loadGlobalConfig();
        }
        return globalConfig;
    }

    private static HashMap<Integer, SidItemConfig> gridConfigs = null;

    private static void loadGridConfigs() {
        String dataPipe = GridPrefs.getDataPipe(GridAdScheduler.getContext());
        gridConfigs = new HashMap<>();

        try {
            // A missing "grid" array throws at the loop test and leaves an empty map; an exception
            // part way through keeps the sids already stored.
            JSONArray array = new JSONObject(dataPipe).optJSONArray("grid");

            for (int i = 0; i < array.length(); i++) {
                SidItemConfig item = new SidItemConfig();

                JSONObject sidJson = array.optJSONObject(i);

                // A missing "sid" reads as 0, and a later entry with the same sid replaces the
                // earlier one.
                item.sid = sidJson.optInt("sid");
                item.showType = sidJson.optInt("show_type", item.showType);
                item.gridCount = sidJson.optInt("grid_count", item.gridCount);
                // These five fall back to GlobalConfig values, not to SidItemConfig's own
                // defaults. Example: common_new_user_protect_time 12 and no new_user_protect_time
                // give nupt 12.
                item.nupt = sidJson.optInt("new_user_protect_time", getGlobalConfig().newUserProtectTime);
                item.protectStamp = sidJson.optLong("protect_timestamp", getGlobalConfig().protectTimestamp);
                item.enterOrgAd = sidJson.optInt("enter_oragin_ad", getGlobalConfig().enterOriginAd);
                item.enterNotOrgAd = sidJson.optInt("enter_oragin_none_ad", getGlobalConfig().enterOriginNoneAd);
                item.detailOrgAd = sidJson.optInt("detail_oragin_ad", getGlobalConfig().detailOriginAd);
                item.detailNotOrgAd = sidJson.optInt("detail_oragin_none_ad", getGlobalConfig().detailOriginNoneAd);
                item.pSwitch = sidJson.optBoolean("picture_switch", item.pSwitch);

                JSONArray pkgArr = sidJson.optJSONArray("pkgdatas");

                for (int j = 0; pkgArr != null && j < pkgArr.length(); j++) {
                    JSONObject jObj = pkgArr.optJSONObject(j);
                    if (jObj != null) {
                        PkgDetailItem pkgItem = new PkgDetailItem();
                        pkgItem.launcher = jObj.optBoolean("launcher", pkgItem.launcher);
                        pkgItem.showTimes = jObj.optInt("show_times", pkgItem.showTimes);
                        pkgItem.pkg = jObj.optString("pkg", pkgItem.pkg);
                        // Loading the config resets each listed package's stored show count for
                        // this sid to 0.
                        GridPrefs.setAlreadyShowCount(GridAdScheduler.getContext(), item.sid, pkgItem.pkg, 0);
                        pkgItem.sdkApi = jObj.optInt("sdkapi", pkgItem.sdkApi);
                        // Keyed by pkg: an entry without "pkg" is stored under "", and a duplicate
                        // package keeps the last one.
                        item.pkgDetails.put(pkgItem.pkg, pkgItem);
                    }
                }

                gridConfigs.put(item.sid, item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HashMap<Integer, SidItemConfig> getGridConfigs() {
        if (gridConfigs == null) {
            loadGridConfigs();
        }
        return gridConfigs;
    }

    private static HashMap<String, SwitchItemConfig> switchConfigs = null;

    private static void loadSwitchConfigs() {
        String dataPipe = GridPrefs.getDataPipe(GridAdScheduler.getContext());
        switchConfigs = new HashMap<>();
        // Only these two keys are read; other top-level objects in the pipe are ignored.
        String[] keys = {
                "icon_shortcut",
                "shortcut"
        };

        JSONObject globalJson = null;
        try {
            globalJson = new JSONObject(dataPipe);
            for (String key : keys) {
                if (globalJson.has(key)) {
                    SwitchItemConfig item = new SwitchItemConfig();
                    JSONObject tempJson = globalJson.optJSONObject(key);
                    item.stamp = tempJson.optLong("stamp", item.stamp);
                    item.notOrgNewProtectTime = tempJson.optInt("notorg_nupt", item.notOrgNewProtectTime);
                    item.orgNewProtectTime = tempJson.optInt("org_nupt", item.orgNewProtectTime);
                    item.orgNewSwitch = tempJson.optBoolean("org_new_swtich", item.orgNewSwitch);
                    item.notOrgNewSwitch = tempJson.optBoolean("notorg_new_swtich", item.notOrgNewSwitch);
                    item.orgOldSwitch = tempJson.optBoolean("org_old_switch", item.orgOldSwitch);
                    item.notOrgOldSwitch = tempJson.optBoolean("notorg_old_switch", item.notOrgOldSwitch);

                    switchConfigs.put(key, item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For an absent key each call builds a new default object, so changes made to it are not kept.
     */
    public static SwitchItemConfig getSwitchConfig(String key) {
        if (switchConfigs == null) {
            loadSwitchConfigs();
        }

        return switchConfigs.get(key) == null ? new SwitchItemConfig() : switchConfigs.get(key);
    }
}
