/*
 * Creates a new VideoAdView on each call and hands the four arguments to its constructor.
 */
package lornevia.theme;

import android.content.Context;

public class VideoAdViewFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType placement, AdData2 adData, AdEventSink sink) {
        return new VideoAdView(context, placement, adData, sink);
    }
}
