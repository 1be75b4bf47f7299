package lornevia.theme;

import android.support.design.widget.CoordinatorLayout;

/**
 * The layout params of a CoordinatorLayout child, which a CoordinatorBehavior is bound to.
 */
public class CoordinatorLayoutParams extends CoordinatorLayout.LayoutParams {
	public CoordinatorLayoutParams(int width, int height) {
		super(width, height);
	}
}
