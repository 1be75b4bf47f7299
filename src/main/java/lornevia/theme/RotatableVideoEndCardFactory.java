/*
 * Always creates a RotatableVideoEndCard, without the AdFormat2.isRenderable check the other
 * factories make.
 */
package lornevia.theme;

import android.content.Context;

public class RotatableVideoEndCardFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink eventSink) {
        return new RotatableVideoEndCard(context, viewType, adData, eventSink);
    }
}
