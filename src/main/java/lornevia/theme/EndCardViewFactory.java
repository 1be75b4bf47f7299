/*
 * Chooses the end card for an ad: EngageVideoEndCard when AdFormat2.isRenderable accepts the data,
 * otherwise EngageButtonEndCard.
 */
package lornevia.theme;

import android.content.Context;

public class EndCardViewFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 data, AdEventSink eventSink) {
        return AdFormat2.isRenderable(data)
                ? new EngageVideoEndCard(context, viewType, data, eventSink)
                : new EngageButtonEndCard(context, viewType, data, eventSink);
    }
}
