/*
 * Scenery dialog for a memory usage scene, with an orange button and ads switched by
 * scenery_memoryusage; the text embeds a percentage from the extras.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class MemoryScenery extends SceneryView {

    @Override
    protected int getHeadImage() {
        return R.drawable.scenery_dl_memory_icon;
    }

    @Override
    protected Spanned getContentText() {
        // Without the extra the text shows 85; the percent sign is appended before the value fills
        // the placeholder, so 72 becomes 72%.
        int percent = extras.getInt("scenery_extra_memorypercent", 85);
        String percentText = percent + "%";
        return Html.fromHtml(context.getString(R.string.shell_dlsdk_battery_memory_content, percentText));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(context.getString(R.string.btn_download));
    }

    @Override
    protected int getButtonBg() {
        return R.drawable.scenery_orange_gradient_btn;
    }

    @Override
    protected boolean getAdShowFlag() {
        return SceneUtils.isAdShowEnabled(context, "scenery_memoryusage");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        return "com.daldato.optimizer.duplay";
    }

}
