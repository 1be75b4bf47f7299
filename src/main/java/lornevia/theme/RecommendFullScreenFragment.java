/*
 * Full-screen variant of the recommendation detail fragment: it supplies its own layout and, after
 * the parent's view setup, makes the title background transparent and sets spacer visibility from
 * the ad type and shortcut settings.
 */
package lornevia.theme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dl.shell.common.download.AdData;

public class RecommendFullScreenFragment extends RecommendDetailFragment {

  @Override protected int getLayoutId() {
    return LayoutIds.fragment_recommend_full_screen;
  }

  /**
   * The int is stored under "index" in the arguments, next to the parcelable ad data stored under
   * "addata".
   */
  public static RecommendDetailFragment newInstance2(AdData addata, int titleResId) {

    RecommendFullScreenFragment fRecommend = new RecommendFullScreenFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("addata", addata);
    bundle.putInt("index", titleResId);
    fRecommend.setArguments(bundle);
    return fRecommend;
  }

  @Override protected void initViews() {
    // The parent's setup runs first, before the spacer adjustments that read adData.
    super.initViews();

    // Fully transparent ARGB color.
    findView(ViewIds.ll_title_container).setBackgroundColor(0x00000000);

    if (adData.adType == 2) {
      findView(ViewIds.distance_between_line_two).setVisibility(View.VISIBLE);
    }

    final String shortcutTitle = adData.shortcutTitle;

    // Spacer one keeps its layout state only when the ad and the config both enable shortcut
    // prompts and a shortcut title exists; otherwise it is hidden.
    if (adData.isShortcutEnabled() && GridConfigHelper.isShortcutPromptEnabled()
        && !TextUtils.isEmpty(shortcutTitle)) {
      if (adData.adType == 2) { // 类型为2，即非视频类广告
        Logger.debug("RecommendFragment", "current ad is not video,hide space.");
        findView(ViewIds.distance_between_line_three).setVisibility(View.VISIBLE);
      }
    } else {
      findView(ViewIds.distance_between_line_one).setVisibility(View.GONE);
    }
  }
}
