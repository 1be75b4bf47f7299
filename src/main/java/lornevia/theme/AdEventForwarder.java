/*
 * Routes a custom event's CardEventListener callbacks to the AdViewTracker when one was given, and
 * otherwise to the AdEventSink, tagging those fallback sink calls with the adKey token. Shown,
 * hidden and release events always go straight to the sink. Start and end events reach the sink in
 * both cases, after the tracker or fallback step. Progress callbacks fix the duration from the
 * first valid length and keep the latest position, which onAdEnd later hands to the tracker.
 */
package lornevia.theme;

import com.torrobex.sdk.CustomEventError;

final class AdEventForwarder implements CardEventListener
{
	final AdEventSink adListener;
	final AdViewTracker tracker;
	final String adKey;
	/**
	 * Content length from the first valid progress callback, or -1 until one arrives; later
	 * changes in length are ignored.
	 */
	private long firstProgress;
	/**
	 * Latest valid playback position; onAdEnd reports it as the duration, so the tracker gets -1
	 * if no valid progress came.
	 */
	private long lastProgress;

	AdEventForwarder(AdEventSink listener, final AdViewTracker container, final String token)
	{
		this.adListener = listener;
		this.tracker = container;
		this.adKey = token;
		this.firstProgress = -1;
		this.lastProgress = -1;
	}

	@Override
	public void onAdShown()
	{
		this.adListener.onAdExpand();
	}

	@Override
	public void onAdHidden()
	{
		this.adListener.onAdClose();
	}

	@Override
	public void onAdRelease()
	{
		this.adListener.onAdBufferStart();
	}

	@Override
	public void onAdFailed(CustomEventError error)
	{
		// A null error is replaced by a fixed code, so the reported string is never built from
		// null.
		if(error == null)
		{
			error = new CustomEventError(105);
		}

		if (this.tracker != null)
		{
			this.tracker.reportAdError(String.valueOf(error.getErrorCode()));
		}
		else
		{
			this.adListener.reportState(String.valueOf(error.getErrorCode()));
		}
	}

	@Override
	public void onAdClicked()
	{
		if (this.tracker != null)
		{
			this.tracker.notifyClickThrough();
		}
		else
		{
			this.adListener.onError(adKey);
		}
	}

	@Override
	public void onAdImpression()
	{
		if (this.tracker != null)
		{
			this.tracker.onAdShown();
		}
		else
		{
			this.adListener.reportSignal(adKey);
		}
	}

	@Override
	public void onAdMute()
	{
		if (this.tracker != null)
		{
			this.tracker.reportVolume();
			this.tracker.onAdClosed();
		}
		else
		{
			this.adListener.reportEvent(adKey);
		}
	}

	@Override
	public void onAdUnmute()
	{
		if (this.tracker != null)
		{
			this.tracker.reportVolumeChange();
			this.tracker.onAdExpanded();
		}
		else
		{
			this.adListener.reportUrl(adKey);
		}
	}

	@Override
	public void onAdStart()
	{
		if (this.tracker != null)
		{
			this.tracker.notifyResume();
		}
		else
		{
			this.adListener.onAdPause();
		}

		// Runs whether or not a tracker exists, after the tracker or fallback call above.
		this.adListener.onAdEnded();
	}

	@Override
	public void onAdEnd()
	{
		if (this.tracker != null)
		{
			this.tracker.reportDuration((int) this.lastProgress);
		}
		else
		{
			this.adListener.onAdUnmute();
		}

		this.adListener.onAdRefresh();
	}

	@Override
	public void onAdProgress(long length, long position)
	{
		// Progress with no known length or with a negative position is dropped; e.g. (0, 500) or
		// (30000, -1) change nothing.
		if (length > 0 && position >= 0)
		{
			if (this.firstProgress < 0)
			{
				this.firstProgress = length;

				if (this.tracker != null)
				{
					this.tracker.setDuration((int) this.firstProgress);
				}
			}

			this.lastProgress = position;

			if (this.tracker != null)
			{
				this.tracker.onTick((int) this.lastProgress);
			}

			// The sink gets (first length, latest position); e.g. calls (30000, 0) then (29000,
			// 1500) give (30000, 0) then (30000, 1500).
			this.adListener.onSizeChanged((int) this.firstProgress, (int) this.lastProgress);
		}
	}
}
