/*
 * Turns a touch stream into clicks: each event goes through AdView2.isTapGesture, and a release
 * without movement calls the view's clickListener. The event is always consumed.
 */
package lornevia.theme;

import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener
{
	final AdView2 adView;

	TouchHandler(final AdView2 container)
	{
		this.adView = container;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (this.adView.isTapGesture(event))
		{
			this.adView.clickListener.onClick(view);
		}

		return true;
	}
}
