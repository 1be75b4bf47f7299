/*
 * Creates a BorderlessImageAdView from the context, view type, ad data and event sink it is given.
 */
package lornevia.theme;

import android.content.Context;

public class BorderlessImageAdViewFactory implements AdViewFactory {

    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink adEventSink) {
        return new BorderlessImageAdView(context, viewType, adData, adEventSink);
    }
}
