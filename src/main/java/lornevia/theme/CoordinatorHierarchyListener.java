/*
 * Forwards child add and remove events from a CoordinatorLayout to the layout's own
 * mOnHierarchyChangeListener, when one is set. On removal it first calls onChildViewsChanged(2) on
 * the layout, so the layout reacts before the forwarded listener runs. Additions are only
 * forwarded.
 */
package lornevia.theme;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

public class CoordinatorHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    final CoordinatorLayout layout;

    public CoordinatorHierarchyListener(CoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (layout.mOnHierarchyChangeListener != null) {
            layout.mOnHierarchyChangeListener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        layout.onChildViewsChanged(2);
        if (layout.mOnHierarchyChangeListener != null) {
            layout.mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
        }
    }
}
