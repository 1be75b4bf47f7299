/*
 * Finishes the end card's alpha change started by rotateEndCardButton. It always hides the
 * placeholder view and, for a non-zero target alpha, instantly rescales the end card so the web
 * view matches the ad's pixel size.
 */
package lornevia.theme;

import android.view.View;

class FadeAnimatorListener implements AnimationListener
{
	final VpaidEndCardAdView view;
	final float targetAlpha;

	FadeAnimatorListener(VpaidEndCardAdView view, float alpha) {
		this.view = view;
		this.targetAlpha = alpha;
	}

	@Override
	public void onAnimationStart(Animator2 animation) {}

	@Override
	public void onAnimationEnd(Animator2 animation) {
		ThreadUtils2.hide(new View[]{this.view.placeholderView});
		// A target of 0 skips the rescale; for example, with an ad 320 px wide and a web view
		// measured at 640 px, scaleX becomes 0.5.
		if(this.targetAlpha != 0.0F) {
			// Scale the animated view so the web view content fills the ad size
			float scaleX = (float)this.view.getWidthPx() / (float)this.view.webView.getMeasuredWidth();
			float scaleY = (float)this.view.getHeightPx() / (float)this.view.webView.getMeasuredHeight();
			ViewAnimator.animate(this.view.endCard).setDuration(0L).scaleX(scaleX).scaleY(scaleY).setListener((AnimationListener)null);
		}
	}

	@Override
	public void onAnimationCancel(Animator2 animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator2 animation)
	{
	}
}
