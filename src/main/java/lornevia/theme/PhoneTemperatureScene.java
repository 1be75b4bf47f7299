/*
 * Fills in SceneryView's hooks for the "scenery_phonetemperture" scene; unlike its sibling scenes,
 * its content text is built from a temperature read from the inherited extras bundle.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class PhoneTemperatureScene extends SceneryView {

    @Override
    protected int getHeadImage() {
        return SceneryDrawableRes.scenery_dl_phonetemp_icon;
    }

    @Override
    protected Spanned getContentText() {
        // Falls back to 40 when extras holds no int under this key; that 40 then becomes the
        // string "40" passed as the format argument.
        int temperature = extras.getInt("scenery_extra_phonetemperature", 40);
        return Html.fromHtml(context.getString(StringIds.shell_dlsdk_battery_phonetemp_content, temperature + ""));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(context.getString(StringIds.btn_download));
    }

    @Override
    protected int getButtonBg() {
        return SceneryDrawableRes.scenery_blue_gradient_btn;
    }

    @Override
    protected boolean getAdShowFlag() {
        return SceneUtils.isAdShowEnabled(context, "scenery_phonetemperture");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        return "com.duapps.coolermaster.cpucooler";
    }

}
