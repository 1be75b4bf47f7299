/*
 * Scenery dialog for a flashlight scene: it uses its own button text instead of the download
 * label, a blue button, ads always off, and no package recommended by default.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

/**
 * flashlight scenery
 *
 */
public class FlashlightScenery extends SceneryView {

    @Override
    protected int getHeadImage() {
        return R.drawable.shell_scenery_dl_flashlight_icon;
    }

    @Override
    protected Spanned getContentText() {
        return Html.fromHtml(context.getString(R.string.shell_dlsdk_battery_flashlight_content));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(context.getString(R.string.shell_dlsdk_battery_flashlight_button));
    }

    @Override
    protected int getButtonBg() {
        return R.drawable.scenery_blue_gradient_btn;
    }

    @Override
    protected boolean getAdShowFlag() {
        // Because this returns false, SceneryView.render never fills in an ad's title or
        // description, even when it is given an ad.
        return false;
    }

    @Override
    protected String getDefaultRecommendPkg() {
        return null;
    }
}
