/*
 * Relays each video-player event this AdVideoEventListener receives to a matching callback on one
 * AdEventSink, passing the tracking URL list through as given. AdView2.attachAdListeners registers
 * it on a VideoProgressTracker, and does so only for ads that have a custom event.
 */
package lornevia.theme;

import java.util.List;

final class AdActionForwarder implements AdVideoEventListener
{
	final AdEventSink adListener;

	AdActionForwarder(final AdEventSink listener)
	{
		this.adListener = listener;
	}

	@Override
	public void onPause()
	{
		this.adListener.onAdPause();
	}

	@Override
	public void onResume()
	{
		this.adListener.onAdResume();
	}

	@Override
	public void onSkip()
	{
		this.adListener.onAdSkip();
	}

	@Override
	public void onMute()
	{
		this.adListener.onAdMute();
	}

	@Override
	public void onUnmute()
	{
		this.adListener.onAdUnmute();
	}

	@Override
	public void onFullscreen()
	{
		this.adListener.onAdFullscreen();
	}

	@Override
	public void onExitFullscreen()
	{
		this.adListener.onAdExitFullscreen();
	}

	@Override
	public void onPlayerReady()
	{
		this.adListener.onAdPlayerReady();
	}

	@Override
	public void onStarted()
	{
		this.adListener.onAdStarted();
	}

	@Override
	public void onTrackingUrls(List<String> toks)
	{
		this.adListener.onTrackingUrls(toks);
	}
}
