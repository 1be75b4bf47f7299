/*
 * Receives the AdViewTracker's impression callbacks for one AdView2: a plain impression goes out
 * through reportMetric and a viewable one through the sink's reportTimer, each dropped once
 * release has cleared the sink.
 */
package lornevia.theme;

class PlayerListener implements ImpressionListener
{
	final AdView2 adView;

	PlayerListener(AdView2 container)
	{
		this.adView = container;
	}

	@Override
	public void onImpression(final String timestamp)
	{
		this.adView.reportMetric(timestamp);
	}

	@Override
	public void onViewableImpression(String timestamp)
	{
		if(this.adView.adListener != null)
		{
			this.adView.adListener.reportTimer(timestamp);
		}
	}
}
