/*
 * Routes clicks on the ad's views to AdView2.onAdClick, which reports a click-through to the
 * tracker when one exists.
 */
package lornevia.theme;

import android.view.View;

class ClickHandler implements View.OnClickListener
{
	final AdView2 adView;

	ClickHandler(final AdView2 container)
	{
		this.adView = container;
	}

	@Override
	public void onClick(View view)
	{
		this.adView.onAdClick();
	}
}
