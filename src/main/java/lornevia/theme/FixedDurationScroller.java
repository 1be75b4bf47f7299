/*
 * A Scroller in which every scroll runs for one configurable duration, 800 ms unless setDuration
 * changes it, whatever duration the caller asks for.
 */
package lornevia.theme;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int duration = 800;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    // Ignores the requested duration and uses the fixed one
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * The new value affects only scrolls started after this call; a scroll already running keeps
     * its duration.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

}
