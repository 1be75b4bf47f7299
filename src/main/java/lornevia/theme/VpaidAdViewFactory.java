package lornevia.theme;

import android.content.Context;

/**
 * Builds a CardVpaidAdView from the given context, placement, ad data and event sink.
 */
public class VpaidAdViewFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType placement, AdData2 adData, AdEventSink sink) {
        return new CardVpaidAdView(context, placement, adData, sink);
    }
}
