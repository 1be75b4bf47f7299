/*
 * Factory whose every create call returns a new SkipButtonWidthAdView built from its four
 * arguments.
 */
package lornevia.theme;

import android.content.Context;

public class SkipButtonWidthAdViewFactory implements AdViewFactory {


    @Override
    public AdView2 create(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        return new SkipButtonWidthAdView(context, type, data, sink);
    }

}
