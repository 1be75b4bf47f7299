/*
 * Shows a network-safety scene when the options bundle names a Wi-Fi SSID that is not among those
 * recorded as connected before. canShow reads the SSID and compares it with the comma-separated
 * list from SceneUtils. Only then does it defer to the base-class check. showScene passes this
 * scene's name, entry and packages to the scenery window.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class NetsafeScene extends AbstractScene {

    @Override
    public String getSceneName() {
        return "scenery_netsafe";
    }

    @Override
    protected String getDefaultRecommendPackage() {
        return "com.daldato.optimizer.duplay";
    }

    @Override
    protected boolean showScene(Bundle options) {
        Context context = SceneryContext.getContext();
        SceneryWindowManager wm = SceneryWindowManager.getInstance(context);
        if (!wm.isEnabled()) {
            if (Logger.isEnabled()) {
                Logger.info("ShellScene", getSceneName() + " Scenery window is not enable");
            }
        } else {
            Bundle entryOptions = new Bundle();
            entryOptions.putString("scenery_extra_name", getSceneName());
            entryOptions.putString("scenery_extra_entry", "NetsafeEntry");
            entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
            entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
            wm.show(entryOptions);
            return true;
        }
        return false;
    }


    @Override
    public boolean canShow(Bundle options) {
        Context context = SceneryContext.getContext();
        String ssid = options.getString("extra_shell_scene_netchange_ssid");
        // A null or empty SSID in the options rejects the scene at once.
        if (TextUtils.isEmpty(ssid)){
            return false;
        }
        String connSsidList = SceneUtils.getConnectedSsids(context);
        NetworkUtil.getConnectedSsid(context);
        // An empty list string splits into one empty element, which never equals the non-empty
        // ssid, so an empty list lets this check pass.
        String[] connSsids = connSsidList.split(",");
        // an already connected ssid does not show the scene
        for (String taskSsid : connSsids) {
            if (logEnabled){
                log("取出的wifi ssid为--" + taskSsid);
            }
            // Exact, case-sensitive match; with ssid "Home" and list "Office,Home", the second
            // element matches and the scene is rejected.
            if (TextUtils.equals(ssid, taskSsid)) {
                if (logEnabled){
                    log("当前ssid " + ssid + " 已连接过，不展示该场景");
                }
                return false;
            }
        }

        // The base-class check runs only after the SSID checks pass.
        return super.canShow(options);
    }

    @Override
    protected String getRecommendPackage() {
        // Falls back to the default package when cloudPackage is empty.
        return TextUtils.isEmpty(cloudPackage) ? "com.daldato.optimizer.duplay"
                : cloudPackage;
    }

}
