package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

/**
 * Storage use grew by sizeThreshold bytes or more since the last base: shows the growth and the
 * days it took, then the current use becomes the new base. The first check only takes the base.
 */
public class DiskUsageScene extends AbstractScene {

    public long sizeThreshold = 524288000L;

    private long usedSize;
    private long grownSize;
    private long grownTime;

    @Override
    public boolean canShow(Bundle options) {
        Context context = SceneryContext.getContext();
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        usedSize = stat.getTotalBytes() - stat.getAvailableBytes();
        long now = System.currentTimeMillis();
        long[] base = SceneUtils.getDiskUsageBase(context);
        if (base[0] < 0) {
            SceneUtils.setDiskUsageBase(context, usedSize, now);
            return false;
        }
        grownSize = usedSize - base[0];
        grownTime = now - base[1];
        if (logEnabled) {
            log("disk usage grew " + grownSize + " bytes, threshold " + sizeThreshold);
        }
        if (grownSize < sizeThreshold) {
            return false;
        }
        return super.canShow(options);
    }

    @Override
    public String getSceneName() {
        return "scenery_disk_usage";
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
        entryOptions.putString("scenery_extra_entry", "DiskUsageEntry");
        entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
        entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
        entryOptions.putLong("scenery_extra_disk_usage_size", grownSize);
        entryOptions.putLong("scenery_extra_disk_usage_day", grownTime);
        wm.show(entryOptions);
        SceneUtils.setDiskUsageBase(context, usedSize, System.currentTimeMillis());
        return true;
    }
}
