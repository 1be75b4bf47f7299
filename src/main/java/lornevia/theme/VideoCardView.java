package lornevia.theme;

import android.content.Context;

/**
 * Base of the SDK's full-screen video cards (splash video, end cards, VPAID splash).
 */
public class VideoCardView extends AdView2 {
    public VideoCardView(Context context, ViewType viewType, AdData2 adData, AdEventSink eventSink) {
        super(context, viewType, adData, eventSink);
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
