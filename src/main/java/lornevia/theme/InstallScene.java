/*
 * Decides whether to show a scene after a package install, using the installed package name and a
 * start time carried in the options bundle, and shows it through the shared scenery window.
 * canShow rejects the cheap cases before the base-class check: a missing package, the recommended
 * package itself, a task ten minutes old or older, or a whitelisted package. A version gate
 * follows. On older versions where home is not on top, it reposts the same options to MessageBus
 * under this scene's name for a retry three seconds later. The constructor seeds cloudPackage with
 * the default package.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

public class InstallScene extends AbstractScene {
    /**
     * Gate used on API 22 and up, or below that when the home check is disabled; it is false by
     * default.
     */
    public boolean switchOn = false;

    public InstallScene() {
        cloudPackage = "com.duapps.antivirus";
    }

    @Override
    public String getSceneName() {
        return "scenery_install";
    }

    @Override
    public boolean canShow(Bundle options) {
        // getLong yields 0 when the key is absent, which makes now - startTime the whole elapsed
        // uptime, so such a request normally fails the ten-minute check below.
        long startTime = options.getLong("scenery_extra_start_time");
        String pkgName = options.getString("shell_dl_scenery_install_pkgname");
        if (TextUtils.isEmpty(pkgName)) {
            if (logEnabled) {
                log("install pkgName is empty");
            }
            return false;
        }
        String recPkgName = getRecommendPackage();
        // getRecommendPackage falls back to the default when cloudPackage is empty, so this only
        // matches a real package name.
        if (TextUtils.equals(recPkgName, pkgName)) {
            if (logEnabled) {
                log("install pkgName = recommendPkgName = " + recPkgName);
            }
            return false;
        }
        // 超过10分钟，不展示场景
        long now = SystemClock.elapsedRealtime();
        // startTime is compared against elapsedRealtime, so it must come from the same clock. For
        // example, a start at 1,000,000 ms and now at 1,600,000 ms gives exactly 600,000, which
        // already counts as too old.
        if (now - startTime >= 10 * 60 * 1000) {
            if (logEnabled) {
                log("task start time: " + startTime + ", now: " + now);
            }
            return false;
        }

        // 在白名单里，不展示
        if (WhitelistUtils.isInWhitelist(SceneryContext.getContext(), pkgName)) {
            if (logEnabled) {
                log(pkgName + " is in whitelist");
            }
            return false;
        }

        if (super.canShow(options)) {
            Context context = SceneryContext.getContext();

            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP_MR1
                    && !SceneryDeviceSettings.isHomeCheckDisabled()) {
                if (NetworkUtil.isHomeOnTop(context)) {
                    // Written into the caller's options bundle, so whoever passed that bundle sees
                    // the home source mark.
                    options.putString("scenery_extra_source", "extra_source_home");
                    return true;
                } else {
                    if (logEnabled) {
                        Logger.debug("ShellScene", getSceneName() + ": home is not at the top of screen");
                    }
                    // check the scene again later
                    MessageBus.getInstance().postDelayed(getSceneName(), options, 3000L);
                    // The options were just reposted for a retry in 3000 ms; that retry runs every
                    // check again, including the ten-minute limit.
                    return false;
                }
            }

            // Reached on API 22 and up, or on older versions when the home check is disabled.
            if (!switchOn) {
                if (logEnabled) {
                    Logger.debug("ShellScene", getSceneName() + ": switch for android5.1 off");
                }
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    protected String getDefaultRecommendPackage() {
        return "com.duapps.antivirus";
    }

    @Override
    protected String getRecommendPackage() {
        // Falls back to the default when cloudPackage is empty, so the result is never empty.
        return TextUtils.isEmpty(cloudPackage) ? "com.duapps.antivirus"
                : cloudPackage;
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
            entryOptions.putString("scenery_extra_entry", "InstallEntry");
            entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
            entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
            wm.show(entryOptions);
            return true;
        }
        return false;
    }
}
