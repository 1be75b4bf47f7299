/*
 * Finishes a floating action button show animation started by showImpl. It returns animState to 0
 * and calls onShown when a callback was given.
 */
package lornevia.theme;

import android.view.animation.Animation;

class ShowAnimationListener extends AnimationListenerAdapter {
	final FloatingActionButtonImpl owner;
	final VisibilityCallback callback;

	ShowAnimationListener(FloatingActionButtonImpl owner, VisibilityCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.owner.animState = 0;
		if(this.callback != null) {
			this.callback.onShown();
		}

	}
}
