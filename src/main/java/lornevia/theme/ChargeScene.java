package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Charging started: shows the time the charge will take (extra scenery_charge_extra_minutes, in
 * milliseconds, from BatteryInfoReceiver). A full battery has nothing to charge.
 */
public class ChargeScene extends AbstractScene {

    @Override
    public boolean canShow(Bundle options) {
        if (options.getLong("scenery_charge_extra_minutes", 0) <= 0) {
            log("battery full or charge time unknown");
            return false;
        }
        return super.canShow(options);
    }

    @Override
    public String getSceneName() {
        return "scenery_charge";
    }

    @Override
    protected String getDefaultRecommendPackage() {
        return "com.daldato.dxbs";
    }

    @Override
    protected String getRecommendPackage() {
        return TextUtils.isEmpty(cloudPackage) ? "com.daldato.dxbs" : cloudPackage;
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
        entryOptions.putString("scenery_extra_entry", "ChargeEntry");
        entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
        entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
        entryOptions.putLong("scenery_charge_extra_minutes", options.getLong("scenery_charge_extra_minutes"));
        wm.show(entryOptions);
        return true;
    }
}
