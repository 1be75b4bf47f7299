/*
 * Turns window and visibility callbacks of an ad's ViewableRelativeLayout into AdManager
 * bookkeeping. Attach, window visibility, focus and view visibility add or remove the AdView2 in
 * the manager's ad config, and the first attach or last detach is reported through notifyAttached.
 * Config updates are skipped while applySize runs, after release has cleared the context, or when
 * the manager has no ad config, but the attach count is kept in every case.
 */
package lornevia.theme;

import android.view.View;

class ViewableViewHandler implements ViewableViewListener
{
	final AdView2 adView;
	final AdManager adManager;

	ViewableViewHandler(AdView2 container, final AdManager manager)
	{
		this.adView = container;
		this.adManager = manager;
	}

	/**
	 * sizing is true only inside applySize, so callbacks raised during a resize leave the config
	 * alone.
	 */
	private boolean canNotify()
	{
		return !this.adView.sizing && this.adView.context != null
			&& this.adManager.getAdConfig() != null;
	}

	private void setViewabilityListening(boolean enable)
	{
		if (enable)
		{
			this.adManager.getAdConfig().addAd(this.adView);
		}
		else
		{
			this.adManager.getAdConfig().removeAd(this.adView);
		}
	}

	@Override
	public void onViewableAttached()
	{
		if (AppSettings.stagingMode)
		{
			Logger4.debug(this.adView + " attached to window");
		}

		if (canNotify())
		{
			setViewabilityListening(true);
		}

		// Only the first attach and the last detach notify the manager; e.g. two attaches then two
		// detaches send true once and false once.
		if (this.adView.attachCount == 0)
		{
			this.adManager.notifyAttached(true, this.adView.adData);
		}

		this.adView.attachCount += 1;
	}

	@Override
	public void onViewableDetached()
	{
		if (AppSettings.stagingMode)
		{
			Logger4.debug(this.adView + " detached from window");
		}

		// Clearing adStarted lets the next onResume restart tracking on the container.
		this.adView.adStarted = false;

		if (canNotify())
		{
			setViewabilityListening(false);
		}

		this.adView.attachCount -= 1;

		if (this.adView.attachCount == 0)
		{
			this.adManager.notifyAttached(false, this.adView.adData);
		}
	}

	@Override
	public void onWindowVisibilityChanged(int value)
	{
		if (AppSettings.stagingMode)
		{
			Logger4.debug(this.adView + " window's visibility is changed to "
				+ (value == View.VISIBLE));
		}

		if (canNotify())
		{
			// Any value other than VISIBLE, such as INVISIBLE or GONE, removes the view.
			setViewabilityListening(value == View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (AppSettings.stagingMode)
		{
			Logger4.debug(this.adView + " window focus is changed to " + hasFocus);
		}

		if (canNotify())
		{
			setViewabilityListening(hasFocus);
		}
	}

	@Override
	public void onViewVisibilityChanged(View view, int value)
	{
		if (AppSettings.stagingMode)
		{
			Logger4.debug(this.adView + " parent view's visibility is change "
				+ (value == View.VISIBLE));
		}

		if (canNotify())
		{
			setViewabilityListening(value == View.VISIBLE);
		}
	}
}
