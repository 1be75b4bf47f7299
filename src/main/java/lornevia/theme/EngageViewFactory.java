/*
 * Chooses an end card with no separate engage button: NoEngageButtonVideoEndCard when
 * AdFormat2.isRenderable accepts the data, otherwise NoEngageButtonEndCard.
 */
package lornevia.theme;

import android.content.Context;

public class EngageViewFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 data, AdEventSink eventSink) {
        return AdFormat2.isRenderable(data)
                ? new NoEngageButtonVideoEndCard(context, viewType, data, eventSink)
                : new NoEngageButtonEndCard(context, viewType, data, eventSink);
    }
}
