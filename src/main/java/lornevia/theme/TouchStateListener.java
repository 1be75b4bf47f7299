/*
 * Toggles an ad view on each tap, but only when there is no VideoPlayer policy or the policy
 * reports this view's adKey as its source; otherwise it returns false and the touch is not
 * consumed. A tap that turns touchToggle false calls onHidden then onPlayStarted, and the next one
 * calls onShown then onPlayReady.
 */
package lornevia.theme;

import android.view.MotionEvent;
import android.view.View;

class TouchStateListener implements View.OnTouchListener
{
	final AdView2 adView;

	TouchStateListener(final AdView2 container)
	{
		this.adView = container;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (this.adView.policy == null
			|| this.adView.policy.isSource(this.adView.adKey))
		{
			if (this.adView.isTapGesture(event))
			{
				this.adView.touchToggle = !this.adView.touchToggle;

				if (this.adView.touchToggle)
				{
					this.adView.onShown();
					this.adView.onPlayReady();
				}
				else
				{
					this.adView.onHidden();
					this.adView.onPlayStarted();
				}
			}

			return true;
		}

		return false;
	}
}
