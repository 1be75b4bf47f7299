/*
 * Creates a new ImageSlideshowAdView on each call and passes the context, placement, ad data and
 * sink unchanged.
 */
package lornevia.theme;

import android.content.Context;

public class ImageSlideshowAdViewFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType placement, AdData2 adData, AdEventSink sink) {
        return new ImageSlideshowAdView(context, placement, adData, sink);
    }
}
