/*
 * Factory that returns a new ImageSlideshowCard for every create call, passing all arguments
 * through unchanged.
 */
package lornevia.theme;

import android.content.Context;

public class ImageSlideshowFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 adData, AdEventSink eventSink) {
        return new ImageSlideshowCard(context, viewType, adData, eventSink);
    }
}
