package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * An app was removed (extra shell_dl_scenery_uninstall_pkgname): recommends a cleaner for what
 * it left behind.
 */
public class UninstallAppScene extends AbstractScene {

    @Override
    public boolean canShow(Bundle options) {
        if (TextUtils.isEmpty(options.getString("shell_dl_scenery_uninstall_pkgname"))) {
            log("uninstall pkgName is empty");
            return false;
        }
        return super.canShow(options);
    }

    @Override
    public String getSceneName() {
        return "scenery_uninstall";
    }

    @Override
    protected String getDefaultRecommendPackage() {
        return "com.daldato.optimizer.duplay";
    }

    @Override
    protected String getRecommendPackage() {
        return TextUtils.isEmpty(cloudPackage) ? "com.daldato.optimizer.duplay" : cloudPackage;
    }

    @Override
    protected boolean showScene(Bundle options) {
        Context context = SceneryContext.getContext();
        SceneryWindowManager wm = SceneryWindowManager.getInstance(context);
        if (!wm.isEnabled()) {
            if (Logger.isEnabled()) {
                Logger.info("ShellScene", getSceneName() + " Scenery window is not enable");
            }
            return false;
        }
        Bundle entryOptions = new Bundle();
        entryOptions.putString("scenery_extra_name", getSceneName());
        entryOptions.putString("scenery_extra_entry", "UninstallEntry");
        entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
        entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
        wm.show(entryOptions);
        return true;
    }
}
