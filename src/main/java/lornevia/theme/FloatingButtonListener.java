/*
 * Show and hide callbacks for a floating action button; both do nothing by default.
 */
package lornevia.theme;

import android.support.design.widget.FloatingActionButton;

public abstract class FloatingButtonListener {
    public void onShow(FloatingActionButton fab) {}
    public void onHide(FloatingActionButton fab) {}
}
