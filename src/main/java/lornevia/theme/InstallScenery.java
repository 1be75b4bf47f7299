/*
 * Scenery dialog for an install scene: static HTML text from resources, the download label on a
 * blue gradient button, ads switched by the scenery_install key, and a fixed fallback package to
 * recommend.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class InstallScenery extends SceneryView {

    @Override
    protected int getHeadImage() {
        return R.drawable.scenery_install_dialog_title;
    }

    @Override
    protected Spanned getContentText() {
        return Html.fromHtml(context.getString(R.string.scenery_install_dialog_content));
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
        return SceneUtils.isAdShowEnabled(context, "scenery_install");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        return "com.duapps.antivirus";
    }

}
