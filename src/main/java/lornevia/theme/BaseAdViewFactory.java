/*
 * Default factory: each create call returns a new NativeVideoView built from its four arguments.
 */
package lornevia.theme;

import android.content.Context;

public class BaseAdViewFactory implements AdViewFactory {


    @Override
    public AdView2 create(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        return new NativeVideoView(context, type, data, sink);
    }

}
