/*
 * Fills in SceneryView's hooks for the "scenery_uninstall" scene with a header drawable,
 * HTML-parsed content and download-button text, a violet button background and an ad switch.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class UninstallScene extends SceneryView {

    @Override
    protected int getHeadImage() {
        return SceneryDrawableRes.scenery_uninstall_dialog_left;
    }

    @Override
    protected Spanned getContentText() {
        return Html.fromHtml(context.getString(StringIds.shell_dlsdk_battery_uninstall_content));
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
        return SceneUtils.isAdShowEnabled(context, "scenery_uninstall");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        // Returns the same default package name as NetSafeScene, so both scenes fall back to one
        // recommendation.
        return "com.daldato.optimizer.duplay";
    }

}
