/*
 * Fills in SceneryView's hooks for the "scenery_switch_app" scene with a header drawable,
 * HTML-parsed content and download-button text, a violet button background, an ad switch and a
 * fallback package name.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class SwitchAppScenery extends SceneryView {

    @Override
    protected int getHeadImage() {
        return SceneryDrawableRes.scenery_switch_app_dialog_title_advanced;
    }

    @Override
    protected Spanned getContentText() {
        // Html.fromHtml lets the string resource carry markup that renders as styled text.
        return Html.fromHtml(context.getString(StringIds.scenery_switch_app_dialog_content_advanced));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(context.getString(StringIds.btn_download));
    }

    @Override
    protected int getButtonBg() {
        return SceneryDrawableRes.scenery_violet_gradient_btn;
    }

    @Override
    protected boolean getAdShowFlag() {
        return SceneUtils.isAdShowEnabled(context, "scenery_switch_app");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        return "com.duapps.antivirus";
    }
    
}
