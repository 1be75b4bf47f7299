package lornevia.theme;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.OverScroller;

/**
 * A behavior that moves a header view up and down by an offset; a fling runs its scroller, which
 * BehaviorUpdater steps one frame at a time.
 */
class HeaderOffsetBehavior extends CoordinatorLayout.Behavior<View> {
	OverScroller scroller;
	private int offset;

	void setHeaderOffset(CoordinatorLayout parent, View header, int newOffset) {
		ViewCompat.offsetTopAndBottom(header, newOffset - this.offset);
		this.offset = newOffset;
	}

	void onScrollFinished(CoordinatorLayout parent, View header) {
	}
}
