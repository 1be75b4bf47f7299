/*
 * Shows a memory scene when memory usage is at or above a configurable threshold, and passes the
 * measured percent on to the scenery window. canShow must run before showScene. It stores the
 * reading in memoryPercent, which showScene then puts into the entry bundle.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 内存占用操作场景
 */
public class MemoryUsageScene extends AbstractScene {

    /**
     * Last reading taken by canShow; it stays zero until canShow has run.
     */
    private int memoryPercent;

    /**
     * Percent at or above which the scene may show; with 85, a reading of 85 passes and 84 fails.
     */
    public int threshold = 85;

    @Override
    public String getSceneName() {
        return "scenery_memoryusage";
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
            entryOptions.putString("scenery_extra_entry", "MemoryEntry");
            entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
            entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
            entryOptions.putInt("scenery_extra_memorypercent", memoryPercent);
            wm.show(entryOptions);
            return true;
        }
        return false;
    }

    @Override
    public boolean canShow(Bundle options) {
        memoryPercent = MemoryUsage.getUsagePercent();
        if (Logger.isEnabled()) {
            log("配置内存占用 " + threshold + ", 实际内存占用 " + memoryPercent + ", 能否展示 " + (memoryPercent >= threshold));
        }
        // The threshold is tested before the base-class check, so that check only runs for high
        // readings.
        if (memoryPercent < threshold) {
            return false;
        }
        if (!super.canShow(options)) {
            return false;
        }
        return true;
    }

    @Override
    protected String getRecommendPackage() {
        // Falls back to the default package when cloudPackage is empty.
        return TextUtils.isEmpty(cloudPackage) ? "com.daldato.optimizer.duplay"
                : cloudPackage;
    }
}
