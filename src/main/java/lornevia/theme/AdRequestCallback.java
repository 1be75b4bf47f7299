/*
 * Passes asset-manager prefetch results on to an app AdCallback. Each result first cancels the
 * preloader's pending pass, then is delivered only if the preloader has not been canceled; a
 * loaded ad is also added to its queue.
 */
package lornevia.theme;

class AdRequestCallback implements PrefetchStatusListener
{

	final AdPreloader owner;
	final AdCallback listener;
	
	AdRequestCallback(AdPreloader owner1, AdCallback listener1)
	{
		super();
		owner = owner1;
		listener = listener1;
	}

	@Override
	public void onCampaignReady(AdData2 adData)
	{
		owner.cancelScheduled();
		if (!owner.canceled) {
			owner.adQueue.addLoaded(adData);
			listener.onAdReceived(adData);
		}
	}
	
	@Override
	public void onStatusChanged(int retCode) {
		owner.cancelScheduled();
		if (!owner.canceled) {
			listener.onErrorCode(retCode);
		}
	}
}
