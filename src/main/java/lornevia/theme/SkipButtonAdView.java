package lornevia.theme;

import android.content.Context;

public class SkipButtonAdView extends ImageAdView3 {


    public SkipButtonAdView(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        super(context, type, data, sink);
    }

    @Override
    protected int getWidthPx() {
        // Both branches return imageLoader.getWidth(), so the format does not change the width.
        return (AdFormat2.isSplashImageOrEndCard(adInfo.getFormat())) ?
                imageLoader.getWidth() :
                imageLoader.getWidth();
    }

    @Override
    protected int getHeightPx() {

        // Splash images and end cards use the full height, while other formats use CONTENT_HEIGHT.
        return (AdFormat2.isSplashImageOrEndCard(adInfo.getFormat())) ?
                imageLoader.getHeight() :
                imageLoader.getDimension(LayoutDimension2.CONTENT_HEIGHT);
    }

    @Override
    public void buildContent(ViewableRelativeLayout parentView) {
        super.buildContent(parentView);

        // Added after the parent content, so the skip button is drawn above it.
        ctaButton = createButton(
                imageLoader.getDimension(LayoutDimension2.G_SKIP_WIDTH),
                imageLoader.getDimension(LayoutDimension2.G_SKIP_HEIGHT),
                "btn_skip_nm.png",
                "btn_skip_at.png");

        // A null button or icon is simply not added.
        if(ctaButton != null) {
            parentView.addView(ctaButton);
        }

        sponsorIconView = createSponsorIcon(
                imageLoader.getDimension(LayoutDimension2.AD_SPONSOR_ICON_W),
                imageLoader.getDimension(LayoutDimension2.AD_SPONSOR_ICON_H),
                imageLoader.getDimension(LayoutDimension2.AD_SPONSOR_ICON_MG),
                false,
                -1,
                false, true);

        if(sponsorIconView != null) {
            parentView.addView(sponsorIconView);
        }

    }

}
