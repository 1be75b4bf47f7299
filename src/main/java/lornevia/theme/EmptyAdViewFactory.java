/*
 * Factory whose every create call returns a new EmptyAdView built from the same four arguments.
 */
package lornevia.theme;

import android.content.Context;

public class EmptyAdViewFactory implements AdViewFactory {


    @Override
    public AdView2 create(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        return new EmptyAdView(context, type, data, sink);
    }

}
