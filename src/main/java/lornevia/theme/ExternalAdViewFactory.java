package lornevia.theme;

import android.content.Context;

/**
 * Creates an ExternalAdView from the context, view type, ad data and event sink it is given.
 */
public class ExternalAdViewFactory implements AdViewFactory {

    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink adEventSink) {
        return new ExternalAdView(context, viewType, adData, adEventSink);
    }
}
