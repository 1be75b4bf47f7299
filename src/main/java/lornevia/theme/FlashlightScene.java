/*
 * Decides whether the flashlight scene may appear and, if it may, asks the shared scenery window
 * to show it with a bundle naming this scene, its entry and its packages. canShow runs the
 * base-class checks first. It then requires a non-empty recommended package that SceneryAdManager
 * holds ad data for, and finally applies a version gate. showScene only builds the bundle and
 * hands it to the window manager.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class FlashlightScene extends AbstractScene {

    /**
     * Gate used on API 22 and later; it starts false, so on those versions canShow refuses until
     * something sets it.
     */
    public boolean switchOn = false;

    @Override
    public String getSceneName() {
        return "scenery_flashlight";
    }

    @Override
    public boolean canShow(Bundle options) {
        if (!super.canShow(options)) {
            return false;
        }

        // Here getRecommendPackage returns cloudPackage with no fallback, so an unset cloud
        // package stops the scene at this check.
        String recommendPackage = getRecommendPackage();
        if (TextUtils.isEmpty(recommendPackage)) {
            if (logEnabled) {
                Logger.debug("ShellScene", getSceneName() + ": recommend package is empty");
            }
            return false;
        }

        if (SceneryAdManager.getInstance().getAd(recommendPackage) == null) {
            if (logEnabled) {
                Logger.debug("ShellScene", getSceneName() + ": recommend package " + recommendPackage + " has no adData");
            }
            return false;
        }

        // On LOLLIPOP_MR1 (API 22) and above only switchOn decides; below it, the home screen must
        // be on top instead.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!switchOn){
                if (logEnabled) {
                    Logger.debug("ShellScene", getSceneName() + ": switch for android5.1 off");
                }
                return false;
            }
        } else {
            Context context = SceneryContext.getContext();
            if (!NetworkUtil.isHomeOnTop(context)) {
                if (logEnabled) {
                    Logger.debug("ShellScene", getSceneName() + ": home is not at the top of screen");
                }
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getDefaultRecommendPackage() {
        // There is no default here, and getRecommendPackage never falls back to one.
        return null;
    }

    @Override
    protected String getRecommendPackage() {
        return cloudPackage;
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
            entryOptions.putString("scenery_extra_entry", "FlashlightEntry");
            entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
            entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
            // Returns true once the bundle is handed over; a disabled window falls through to
            // false without showing anything.
            wm.show(entryOptions);
            return true;
        }
        return false;
    }
}
