/*
 * EngageVideoEndCard without the no-engage video button: createNoEngageVideoButton returns null.
 * Each view that the superclass's createTouchableView builds gets a touch listener attached
 * instead.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

public class NoEngageButtonVideoEndCard extends EngageVideoEndCard {
    public NoEngageButtonVideoEndCard(Context context, ViewType viewType, AdData2 data, AdEventSink eventSink) {
        super(context, viewType, data, eventSink);
    }

    @Override
    protected View createTouchableView(int backgroundColor, int foregroundColor) {
        View result = super.createTouchableView(backgroundColor, foregroundColor);
        // Each call creates a new listener for the returned view.
        result.setOnTouchListener(createTouchListener());

        return result;
    }

    @Override
    protected ImageButton createNoEngageVideoButton() {
        return null;
    }
}
