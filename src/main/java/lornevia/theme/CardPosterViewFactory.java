/*
 * Creates a CardPosterView from the context, view type, ad data and event sink it is given.
 */
package lornevia.theme;

import android.content.Context;

public class CardPosterViewFactory implements AdViewFactory {

    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink adEventSink) {
        return new CardPosterView(context, viewType, adData, adEventSink);
    }
}
