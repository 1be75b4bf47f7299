package lornevia.theme;

import android.content.Context;
import android.widget.ImageButton;

/**
 * Splash video whose end card is the video itself: when it ends, the last frame stays with the
 * engage button over it (from the ad's engage area or ACTION_BUTTON image).
 */
public class EngageVideoEndCard extends EngageButtonEndCard {
    public EngageVideoEndCard(Context context, ViewType viewType, AdData2 data, AdEventSink eventSink) {
        super(context, viewType, data, eventSink);
    }

    @Override
    protected ImageButton createEngageButton() {
        return createNoEngageVideoButton();
    }

    protected ImageButton createNoEngageVideoButton() {
        return super.createEngageButton();
    }
}
