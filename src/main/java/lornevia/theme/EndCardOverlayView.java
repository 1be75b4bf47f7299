package lornevia.theme;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Layer behind a card's content that shows the end-card overlay; it keeps the overlay's progress
 * listener.
 */
public class EndCardOverlayView extends RelativeLayout {
    private ProgressListener2 overlay = null;

    public EndCardOverlayView(Context context) {
        super(context);
    }

    public void setOverlay(ProgressListener2 overlay) {
        this.overlay = overlay;
    }
}
