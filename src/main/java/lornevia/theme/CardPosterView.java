/*
 * Lays out an image slideshow card at poster width, with content as tall as the ad and the copy
 * area sized like the image rectangle.
 */
package lornevia.theme;

import android.content.Context;
import android.widget.RelativeLayout;

public class CardPosterView extends ImageSlideshowCard {
    public CardPosterView(final Context context, final ViewType viewType, final AdData2 data, final AdEventSink eventSink) {
        super(context, viewType, data, eventSink);
        adWidth = config.getSize(LayoutDimension.CARD_POSTER_BD_W);
    }

    @Override
    protected int getContentHeight() {
        return adHeight;
    }

    @Override
    protected RelativeLayout.LayoutParams createCopyParams() {
        return createSizeRect();
    }

    @Override
    protected RelativeLayout.LayoutParams createSizeRect() {
        // The width is the poster width and the height is the IMAGE1 height; the rectangle is
        // centred, pushed down by borderSize, and also used for the copy params.
        RelativeLayout.LayoutParams sizeRect = new RelativeLayout.LayoutParams(adWidth, getImageHeight(AdField.IMAGE1));
        sizeRect.addRule(RelativeLayout.CENTER_IN_PARENT);
        sizeRect.topMargin = borderSize;
        return sizeRect;
    }
}
