/*
 * Picks a card view from page type and ad data; every case except THEME_ITEM with ad type 4, 5 or
 * 1 yields null.
 */
package lornevia.theme;

import android.content.Context;

public class AdCardViewFactory {

    /**
     * 根据页面类型和广告渠道创建原生广告View，无匹配时返回null
     */
    public static AdCardView createAdView(Context context, AdPageType type, NativeAdData adData, boolean autoBind) {
        if (type == AdPageType.THEME_ITEM) {
            // adData must be non-null here, since its type is read before any check.
            if (adData.getAdType() == 4) {
                return new GoogleNativeAdCardView(context, adData);
            } else if (adData.getAdType() == 5 || adData.getAdType() == 1) {
                // 通用原生广告卡片View
                return new CommonAdCardView(context, adData);
            }
        }
        return null;
    }
}
