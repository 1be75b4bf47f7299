/*
 * Decides whether to show a scene when the user leaves an app, whose package name arrives in the
 * options bundle, and passes that name on to the scenery window. canShow rejects a missing or
 * whitelisted package, then runs the base-class check, then branches by API level. Below 22 with
 * the home check enabled, home on top allows the scene, while a miss reposts the options for a
 * retry ten minutes later. Otherwise switchOn alone decides. The constructor seeds cloudPackage
 * with the default package.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class SwitchAppScene extends AbstractScene {

    /**
     * Gate for API 22 and up, or for older versions when the home check is disabled; it is false
     * by default.
     */
    public boolean switchOn = false;

    public SwitchAppScene() {
        cloudPackage = "com.duapps.antivirus";
    }

    @Override
    protected String getRecommendPackage() {
        return TextUtils.isEmpty(cloudPackage) ? "com.duapps.antivirus" : cloudPackage;
    }

    @Override
    public String getSceneName() {
        return "scenery_switch_app";
    }

    @Override
    protected String getDefaultRecommendPackage() {
        return "com.duapps.antivirus";
    }

    @Override
    public boolean canShow(Bundle options) {
        // showScene copies this same key into the entry bundle, so the two keys must stay
        // identical.
        String pkgName = options.getString("scener_extra_switchapp_exit_pkgname");
        if (TextUtils.isEmpty(pkgName)) {
            if (logEnabled) {
                Logger.debug("ShellScene", getSceneName() + " pkgname: is null");
            }
            return false;
        }
        Context context = SceneryContext.getContext();
        if (WhitelistUtils.isInWhitelist(SceneryContext.getContext(), pkgName)) {
            if (logEnabled) {
                Logger.debug("ShellScene", getSceneName() + ": is in whitelist");
            }
            return false;
        }

        // Runs after the cheap package checks; a false result here skips the version branch and
        // any retry.
        if (!super.canShow(options)) {
            return false;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP_MR1
                && !SceneryDeviceSettings.isHomeCheckDisabled()) {
            if (NetworkUtil.isHomeOnTop(context)) {
                if (logEnabled) {
                    Logger.debug("ShellScene", getSceneName() + ": home is  at the top of screen");
                }
                // Written into the caller's options bundle, marking the home screen as the source.
                options.putString("scenery_extra_source", "extra_source_home");
                return true;
            } else {
                if (logEnabled) {
                    Logger.debug("ShellScene", getSceneName() + ": home is not at the top of screen");
                }
                // check the scene again later
                MessageBus.getInstance().postDelayed(getSceneName(), options, 600000L);
                return false;
            }

        } else {
            // Reached on API 22 and up, or on older versions when the home check is disabled.
            if (!switchOn) {
                if (logEnabled) {
                    Logger.debug("ShellScene", getSceneName() + ": switch for android5.1 off");
                }
                return false;
            }
            if (logEnabled) {
                Logger.debug("ShellScene", getSceneName() + ": switch for android5.1 on");
            }
            return true;
        }
    }

    @Override
    protected boolean showScene(Bundle options) {
        Context context = SceneryContext.getContext();
        SceneryWindowManager wm = SceneryWindowManager.getInstance(context);
        if(!wm.isEnabled()) {
            if(Logger.isEnabled()){
                Logger.info("ShellScene", getSceneName() + " Scenery window is not enable");
            }
        } else {
            Bundle entryOptions = new Bundle();
            entryOptions.putString("scenery_extra_name", getSceneName());
            entryOptions.putString("scenery_extra_entry", "PrivacyEntry");
            entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
            entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
            // Forwards the exited package name from the incoming options to the entry.
            entryOptions.putString("scener_extra_switchapp_exit_pkgname",
                    options.getString("scener_extra_switchapp_exit_pkgname"));
            wm.show(entryOptions);
            return true;
        }
        return false;
    }
}
