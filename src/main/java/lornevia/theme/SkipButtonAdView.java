/*
 * A splash image view that, after the base binding, adds a skip button and a sponsor icon, with
 * every size read from imageLoader. The height override picks its size by the ad format.
 */
package lornevia.theme;

import android.content.Context;

public class SkipButtonAdView extends SplashImageAdView {


    public SkipButtonAdView(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        super(context, type, data, sink);
    }

    @Override
    protected int getWidthPx() {
        return (AdFormat2.isSplashImageOrEndCard(adData.getFormat())) ?
                imageLoader.getWidth() :
                imageLoader.getWidth();
    }

    @Override
    protected int getHeightPx() {

        // A splash image or end card uses the loader's full height, and any other format uses the
        // CONTENT_HEIGHT dimension.
        return (AdFormat2.isSplashImageOrEndCard(adData.getFormat())) ?
                imageLoader.getHeight() :
                imageLoader.getDimen(LayoutDimension2.CONTENT_HEIGHT);
    }

    @Override
    public void bindViewableView(ViewableRelativeLayout parentView) {
        super.bindViewableView(parentView);

        // The skip button is built from the two skip button images at the G_SKIP size, and a null
        // result leaves ctaButton unattached.
        ctaButton = createButton(
                imageLoader.getDimen(LayoutDimension2.G_SKIP_WIDTH),
                imageLoader.getDimen(LayoutDimension2.G_SKIP_HEIGHT),
                "btn_skip_nm.png",
                "btn_skip_at.png");

        if(ctaButton != null) {
            parentView.addView(ctaButton);
        }

        // The sponsor icon gets -1 as its anchor, whereas NativeImageAdView passes either
        // anchorViewId or 0.
        bottomView = createSponsorIcon(
                imageLoader.getDimen(LayoutDimension2.AD_SPONSOR_ICON_W),
                imageLoader.getDimen(LayoutDimension2.AD_SPONSOR_ICON_H),
                imageLoader.getDimen(LayoutDimension2.AD_SPONSOR_ICON_MG),
                false,
                -1,
                false, true);

        if(bottomView != null) {
            parentView.addView(bottomView);
        }

    }

}
