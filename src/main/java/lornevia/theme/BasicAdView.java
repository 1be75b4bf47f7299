package lornevia.theme;

import android.content.Context;

/**
 * Video poster card: a video card at the poster width instead of the card width.
 */
public class BasicAdView extends VideoAdView {
    public BasicAdView(Context context, ViewType viewType, AdData2 data, AdEventSink sink) {
        super(context, viewType, data, sink);
        adWidth = config.getSize(LayoutDimension.CARD_POSTER_BD_W);
    }
}
