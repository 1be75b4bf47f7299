/*
 * A splash image view that adds a skip button and a sponsor icon after the base binding, with
 * every size read from imageCache. Both the width and height overrides switch on the ad format.
 */
package lornevia.theme;

import android.content.Context;

public class SkipButtonWidthAdView extends SplashImageAdView {


    public SkipButtonWidthAdView(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        super(context, type, data, sink);
    }

    @Override
    protected int getWidthPx() {
        // Splash images and end cards take the cache's full width, and other formats take
        // CONTENT_WIDTH, with getHeightPx following the same split for height.
        return (AdFormat2.isSplashImageOrEndCard(adData.getFormat())) ?
                imageCache.getWidth() :
                imageCache.getSize(AdLayoutDimension.CONTENT_WIDTH);
    }

    @Override
    protected int getHeightPx() {

        return (AdFormat2.isSplashImageOrEndCard(adData.getFormat())) ?
                imageCache.getHeight() :
                imageCache.getSize(AdLayoutDimension.CONTENT_HEIGHT);
    }

    @Override
    public void bindViewableView(ViewableRelativeLayout parentView) {
        super.bindViewableView(parentView);

        // The skip button uses the G_SKIP sizes and the two skip button images, and it is added
        // only when createButton returns a view.
        ctaButton = createButton(
                imageCache.getSize(AdLayoutDimension.G_SKIP_WIDTH),
                imageCache.getSize(AdLayoutDimension.G_SKIP_HEIGHT),
                "btn_skip_nm.png",
                "btn_skip_at.png");

        if(ctaButton != null) {
            parentView.addView(ctaButton);
        }

        // The sponsor icon is given -1 as its anchor, and it is added to parentView only when it
        // is not null.
        bottomView = createSponsorIcon(
                imageCache.getSize(AdLayoutDimension.AD_SPONSOR_ICON_W),
                imageCache.getSize(AdLayoutDimension.AD_SPONSOR_ICON_H),
                imageCache.getSize(AdLayoutDimension.AD_SPONSOR_ICON_MG),
                false,
                -1,
                false, true);

        if(bottomView != null) {
            parentView.addView(bottomView);
        }

    }

}
