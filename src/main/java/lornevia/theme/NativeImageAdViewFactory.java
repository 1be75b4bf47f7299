package lornevia.theme;

import android.content.Context;

public class NativeImageAdViewFactory implements AdViewFactory {


    @Override
    public AdView2 create(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        // Builds a new NativeImageAdView on each call; the factory keeps no state.
        return new NativeImageAdView(context, type, data, sink);
    }

}
