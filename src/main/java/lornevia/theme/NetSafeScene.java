/*
 * Fills in SceneryView's hooks for the scene registered under "scenery_netsafe": a header
 * drawable, HTML-parsed content and button text, an orange button background, an ad switch and a
 * fallback package name.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class NetSafeScene extends SceneryView {

    @Override
    protected int getHeadImage() {
        return SceneryDrawableRes.scenery_dl_netsafe_icon;
    }

    @Override
    protected Spanned getContentText() {
        return Html.fromHtml(context.getString(StringIds.shell_dlsdk_battery_netsafe_content));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(context.getString(StringIds.btn_download));
    }

    @Override
    protected int getButtonBg() {
        return SceneryDrawableRes.scenery_orange_gradient_btn;
    }

    @Override
    protected boolean getAdShowFlag() {
        // The key passed here is the same key this class is mapped under in SceneRegistry.
        return SceneUtils.isAdShowEnabled(context, "scenery_netsafe");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        return "com.daldato.optimizer.duplay";
    }

}
