/*
 * Shows an image ad like ImageAdView, but without a frame: it uses the poster width, adds no
 * shadows and leaves the border out of the content height.
 */
package lornevia.theme;

import android.content.Context;
import android.view.ViewGroup;

public class BorderlessImageAdView extends ImageAdView {
    public BorderlessImageAdView(
            final Context context,
            final ViewType viewType,
            final AdData2 data,
            final AdEventSink eventSink
    ) {
        super(context, viewType, data, eventSink);
        // The poster width from config replaces the width set by the base constructor.
        adWidth = config.getSize(LayoutDimension.CARD_POSTER_BD_W);
    }

    @Override
    protected void addShadows(ViewGroup viewGroup) {
        return;
    }

    @Override
    protected int getContentHeight() {
        // Also sets borderSize to 0, which createSizeRect uses as the image's top margin.
        borderSize = 0;
        return adHeight;
    }
}
