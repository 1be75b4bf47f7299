package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A photo was taken: recommends a photo editor.
 */
public class TakenPhotoScene extends AbstractScene {

    @Override
    public String getSceneName() {
        return "scenery_take_photo";
    }

    @Override
    protected String getDefaultRecommendPackage() {
        return "cn.jingling.motu.photowonder";
    }

    @Override
    protected String getRecommendPackage() {
        return TextUtils.isEmpty(cloudPackage) ? "cn.jingling.motu.photowonder" : cloudPackage;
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
        entryOptions.putString("scenery_extra_entry", "TakePhotoEntry");
        entryOptions.putString("scenery_extra_recommend_package", getRecommendPackage());
        entryOptions.putString("scenery_extra_recommend_clound_package", getCloudPackage());
        wm.show(entryOptions);
        return true;
    }
}
