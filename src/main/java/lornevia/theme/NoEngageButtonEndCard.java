/*
 * EngageButtonEndCard without an engage button: createEngageButton returns null, so the parent
 * skips the button's listener and visibility changes. Each view from createTouchableView gets the
 * touch listener instead.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

public class NoEngageButtonEndCard extends EngageButtonEndCard {
    public NoEngageButtonEndCard(Context context, ViewType viewType, AdData2 data, AdEventSink eventSink) {
        super(context, viewType, data, eventSink);
    }

    @Override
    protected View createTouchableView(int backgroundColor, int layer) {
        View result = super.createTouchableView(backgroundColor, layer);
        // Each call creates a new listener for the returned view.
        result.setOnTouchListener(createTouchListener());

        return result;
    }

    @Override
    protected ImageButton createEngageButton() {
        return null;
    }
}
