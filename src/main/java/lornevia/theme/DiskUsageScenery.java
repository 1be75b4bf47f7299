/*
 * Scenery dialog for a disk usage scene, with a blue button and ads switched by
 * scenery_disk_usage; the text embeds a size and a day count from the extras.
 */
package lornevia.theme;

import android.text.Html;
import android.text.Spanned;

public class DiskUsageScenery extends SceneryView {

    @Override
    protected int getHeadImage() {
        return R.drawable.scenery_dialog_disk_image_header;
    }

    @Override
    protected Spanned getContentText() {
        // Integer division turns bytes into whole mebibytes and truncates, so 5242879 bytes shows
        // as 4.
        long size = extras.getLong("scenery_extra_disk_usage_size", 0) / 1048576;
        long day = extras.getLong("scenery_extra_disk_usage_day", 0);
        // milliseconds to whole days
        day = (int) Math.round(day / 8.64E07);
        return Html.fromHtml(context.getString(R.string.scenery_disk_usage_dialog_content, "" + size, "" + day));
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
        return SceneUtils.isAdShowEnabled(context, "scenery_disk_usage");
    }

    @Override
    protected String getDefaultRecommendPkg() {
        return "com.daldato.optimizer.duplay";
    }
}
