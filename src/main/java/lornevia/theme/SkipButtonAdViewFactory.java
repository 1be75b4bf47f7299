/*
 * Factory whose every create call returns a new SkipButtonAdView built from its four arguments.
 */
package lornevia.theme;

import android.content.Context;

public class SkipButtonAdViewFactory implements AdViewFactory {


    @Override
    public AdView2 create(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        return new SkipButtonAdView(context, type, data, sink);
    }

}
