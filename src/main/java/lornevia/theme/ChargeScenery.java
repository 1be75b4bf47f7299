/*
 * Scenery dialog for a charging scene, with a green button and ads switched by the scenery_charge
 * key; its text embeds a minute count from the extras.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class ChargeScenery extends SceneryView {

    @Override
    protected int getHeadImage() {
        return R.drawable.scenery_chargebattery_icon;
    }

    @Override
    protected Spanned getContentText() {
        // The extra holds milliseconds and a missing one gives 0; for example 90000 ms / 60000.0
        // is 1.5, which Math.round makes 2.
        int minutes = (int) Math.round(extras.getLong("scenery_charge_extra_minutes", 0) / 60000.0);
        return Html.fromHtml(context.getString(R.string.scenery_charge_dialog_content, minutes));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(context.getString(R.string.btn_download));
    }

    @Override
    protected int getButtonBg() {
        return R.drawable.scenery_green_gradient_btn;
    }

    @Override
    protected boolean getAdShowFlag() {
        return SceneUtils.isAdShowEnabled(context, "scenery_charge");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        // dxbs
        return "com.daldato.dxbs";
    }

}
