package lornevia.theme;

import android.content.Context;

/**
 * Creates a SkipWebAdView from the context, view type, ad data and event sink it is given.
 */
public class SkipWebAdViewFactory implements AdViewFactory {

    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink adEventSink) {
        return new SkipWebAdView(context, viewType, adData, adEventSink);
    }
}
