/*
 * Creates a new BasicAdView on each call and hands all four arguments to its constructor
 * unchanged.
 */
package lornevia.theme;

import android.content.Context;

public class BasicAdViewFactory implements AdViewFactory {
    @Override
    public AdView2 create(Context context, ViewType viewType, AdData2 data, AdEventSink sink) {
        return new BasicAdView(context, viewType, data, sink);
    }
}
