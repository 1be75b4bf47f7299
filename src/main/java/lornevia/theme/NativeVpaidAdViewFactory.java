package lornevia.theme;

import android.content.Context;

public class NativeVpaidAdViewFactory implements AdViewFactory {


    @Override
    public AdView2 create(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        // Builds a new NativeVpaidAdView on each call; the factory keeps no state.
        return new NativeVpaidAdView(context, type, data, sink);
    }

}
