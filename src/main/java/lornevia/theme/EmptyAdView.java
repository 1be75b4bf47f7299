/*
 * An AdView2 that only passes its arguments to the base constructor and returns 0 from both layout
 * getters.
 */
package lornevia.theme;

import android.content.Context;

public class EmptyAdView extends AdView2 {

    public EmptyAdView(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        super(context, type, data, sink);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

}
