/*
 * Shows a phone-temperature scene when the temperature in a fresh SceneDataLoader snapshot reaches
 * a threshold. canShow stores that reading in a field, which showScene later puts into the bundle,
 * so canShow must run first. The default package comes from a string resource, read through the
 * shared scenery context on each call.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class PhoneTempScene extends AbstractScene {

    /**
     * Last reading taken by canShow; it stays zero until canShow has run.
     */
    private int temperature;

    /**
     * Reading at or above which the scene may show; with 40, a reading of 40 passes and 39 fails.
     */
    public int threshold = 40;

    @Override
    public String getSceneName() {
        return "scenery_phonetemperture";
    }

    @Override
    protected String getDefaultRecommendPackage() {
        Context context = SceneryContext.getContext();
        return context.getString(StringIds.shell_dlsdk_pkgname_cooler);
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
            entryOptions.putString("scenery_extra_entry", "PhoneTempEntry");
            entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
            entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
            entryOptions.putInt("scenery_extra_phonetemperature", temperature);
            wm.show(entryOptions);
            return true;
        }
        return false;
    }

    @Override
    public boolean canShow(Bundle options) {
        // A new snapshot is built on every call, so each check uses a current reading.
        temperature = SceneDataLoader.getInstance().buildSnapshot().getTemperature();
        if (logEnabled) {
            log("config temp = " + threshold + ", current temp = " + temperature);
        }
        if (temperature < threshold) {
            return false;
        }
        return super.canShow(options);
    }

    @Override
    protected String getRecommendPackage() {
        Context context = SceneryContext.getContext();
        // Falls back to the cooler package string resource when cloudPackage is empty.
        return TextUtils.isEmpty(cloudPackage) ? context.getString(StringIds.shell_dlsdk_pkgname_cooler)
                : cloudPackage;
    }

}
