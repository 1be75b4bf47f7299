package lornevia.theme;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Runs an action on the view's next animation frame.
 */
class AnimationPoster {
	static void post(View view, Runnable action) {
		ViewCompat.postOnAnimation(view, action);
	}
}
