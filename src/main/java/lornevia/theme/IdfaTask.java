/*
 * Applies one advertising-ID result to the owning ConsentManager and its host.
 */
package lornevia.theme;

class IdfaTask implements Runnable
{
	final IdfaCallback owner;
	private final String idfa;
	private final boolean doNotTrack;

	IdfaTask(IdfaCallback ninv, String idfa1, boolean flag)
	{
		super();
		owner = ninv;
		idfa = idfa1;
		doNotTrack = flag;
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void run()
	{
		try {
			if (AppSettings.debugMode)
				Logger.log((new StringBuilder()).append("get idfa ").append(idfa).append(", dnt ").append(doNotTrack).toString());

			// The ID is stored only if consent is still granted when the task runs. Do-not-track
			// reaches the host either way.
			if (owner.owner.isConsentGranted())
			{
				owner.owner.dataStore.setIdfa(idfa);
				
				if (owner.owner.host != null) {
					owner.owner.host.putValue(17, idfa);
				}
			}
			
			if (owner.owner.host != null) {
				owner.owner.host.setDoNotTrack(doNotTrack);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
}
