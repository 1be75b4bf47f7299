package lornevia.theme;

import android.content.Context;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

/**
 * The apply page's update button: shown while the update-guide config names a newer version of
 * this app than the one installed; a tap opens its store page.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public boolean hasUpdate() {
        Context context = ThemeApplication.getInstance();
        return UpdateGuidePrefs.init(context).getSavedVersionCode() > GuideUtils.getVersionCode(context);
    }

    public void markUpdateShown() {
        StatsReporter.reportShow("apply_page", "update_btn");
    }

    public void startUpdate() {
        Context context = ThemeApplication.getInstance();
        StatsReporter.reportClick(context, "apply_page", "update_btn");
        UpdateGuideManager.getInstance().openMarket(context);
    }
}
