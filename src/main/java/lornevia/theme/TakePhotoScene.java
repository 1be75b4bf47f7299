/*
 * Fills in SceneryView's hooks for the "scenery_take_photo" scene: a header drawable, HTML-parsed
 * content and button text, an orange button background, an ad switch read for that same key, and a
 * fallback package name.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class TakePhotoScene extends SceneryView {

    @Override
    protected int getHeadImage() {
        return SceneryDrawableRes.scenery_magic_pic_title;
    }

    @Override
    protected Spanned getContentText() {
        return Html.fromHtml(context.getString(StringIds.scenery_take_photo_dialog_content));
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
        return SceneUtils.isAdShowEnabled(context, "scenery_take_photo");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        // Fixed package name returned as this scene's default recommendation.
        return "cn.jingling.motu.photowonder";
    }

}
