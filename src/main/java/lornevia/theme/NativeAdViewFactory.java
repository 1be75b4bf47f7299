package lornevia.theme;

import android.content.Context;

/**
 * Builds a CustomEventAdView from the given context, placement, ad data and event sink.
 */
public class NativeAdViewFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType placement, AdData2 adData, AdEventSink sink) {
        return new CustomEventAdView(context, placement, adData, sink);
    }
}
