/*
 * Creates an EngageAreaAdView from the context, view type, ad data and event sink it is given.
 */
package lornevia.theme;

import android.content.Context;

public class EngageAreaAdViewFactory implements AdViewFactory {

    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink adEventSink) {
        return new EngageAreaAdView(context, viewType, adData, adEventSink);
    }
}
