/*
 * Completes a floating action button hide. It returns animState to 0 and sets the button GONE (8)
 * when the flag is true or INVISIBLE (4) otherwise, passing the flag on. It then calls onHidden on
 * the optional callback. hideImpl supplies its fromUser value as the flag.
 */
package lornevia.theme;

import android.view.animation.Animation;

class HideAnimationListener extends AnimationListenerAdapter {
	final FloatingActionButtonImpl owner;
	final boolean visible;
	final VisibilityCallback callback;

	HideAnimationListener(FloatingActionButtonImpl owner, boolean visible, VisibilityCallback callback) {
		this.owner = owner;
		this.visible = visible;
		this.callback = callback;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.owner.animState = 0;
		this.owner.button.internalSetVisibility(this.visible?8:4, this.visible);
		if(this.callback != null) {
			this.callback.onHidden();
		}

	}
}
