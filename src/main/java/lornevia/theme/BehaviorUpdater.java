/*
 * Runnable that steps a header-offset animation one frame at a time. Each run applies the
 * scroller's current Y as the header offset and reposts itself until the scroller reports
 * completion, then calls onScrollFinished once.
 */
package lornevia.theme;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

class BehaviorUpdater implements Runnable {
	final HeaderOffsetBehavior behavior;
	private final CoordinatorLayout parent;
	private final View dependentView;

	BehaviorUpdater(HeaderOffsetBehavior behavior, CoordinatorLayout parent, View dependentView) {
		this.behavior = behavior;
		this.parent = parent;
		this.dependentView = dependentView;
	}

	@Override
	public void run() {
		// If either is null the run ends without posting again or finishing.
		if (this.dependentView != null && this.behavior.scroller != null) {
			if (this.behavior.scroller.computeScrollOffset()) {
				this.behavior.setHeaderOffset(this.parent, this.dependentView, this.behavior.scroller.getCurrY());
				AnimationPoster.post(this.dependentView, this);
			} else {
				this.behavior.onScrollFinished(this.parent, this.dependentView);
			}
		}

	}
}
