/*
 * Declares the callbacks an ad view uses to report what happens to its ad. These cover user
 * actions (close, click, skip, mute, full screen), player lifecycle (ready, start, end, pause,
 * resume, buffering, expand, collapse), size changes, tracking URL lists and errors. A sink is
 * handed to each view through AdViewFactory.create. Every report method takes a single string.
 */
package lornevia.theme;

import java.util.List;

public abstract interface AdEventSink
{
	public abstract void onAdClose();

	public abstract void onAdClick();

	public abstract void onAdSkip();

	public abstract void onAdRefresh();

	public abstract void onAdMute();

	public abstract void onAdUnmute();

	public abstract void onAdFullscreen();

	public abstract void onAdExitFullscreen();

	public abstract void onAdDestroyed();

	public abstract void onAdPlayerReady();

	public abstract void onAdStarted();

	public abstract void onAdEnded();

	public abstract void onAdPause();

	public abstract void onAdResume();

	public abstract void onAdExpand();

	public abstract void onAdCollapse();

	public abstract void onAdReady();

	public abstract void onAdBufferStart();

	public abstract void onAdBufferEnd();

	public abstract void onTrackingUrls(List<String> paramList);

	public abstract void onError(String paramString);

	public abstract void onSizeChanged(int paramInt1, int paramInt2);

	public abstract void reportUrl(String paramString);

	public abstract void reportEvent(String paramString);

	public abstract void reportTimer(String paramString);

	public abstract void reportState(String paramString);

	public abstract void reportMetric(String paramString);

	public abstract void reportSignal(String paramString);

	public abstract void reportError(String paramString);
}
