package lornevia.theme;

import android.content.Context;

/**
 * Creates an ImageAdView from the context, view type, ad data and event sink it is given.
 */
public class ImageAdViewFactory implements AdViewFactory {

    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink adEventSink) {
        return new ImageAdView(context, viewType, adData, adEventSink);
    }
}
