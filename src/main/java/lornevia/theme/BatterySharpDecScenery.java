/*
 * Supplies one scenery dialog to the SceneryView base: a header drawable, HTML content and button
 * text from string resources, a blue gradient button, an ad switch read under the
 * scenery_battery_sharpdec key, and a fallback package to recommend.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class BatterySharpDecScenery extends SceneryView {

    @Override
    protected int getHeadImage() {
        return R.drawable.scenery_dl_batterysharpdec_icon;
    }

    @Override
    protected Spanned getContentText() {
        return Html.fromHtml(context.getString(R.string.shell_dlsdk_battery_sharpdec_content));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(context.getString(R.string.btn_download));
    }

    @Override
    protected int getButtonBg() {
        return R.drawable.scenery_blue_gradient_btn;
    }

    @Override
    protected boolean getAdShowFlag() {
        return SceneUtils.isAdShowEnabled(context, "scenery_battery_sharpdec");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        // dxbs
        return "com.daldato.dxbs";
    }
}
