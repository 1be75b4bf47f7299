/*
 * Runs one scheduled preload pass on the main handler while holding the AdPreloader's monitor. It
 * clears preloading first, so any reschedule inside preload() is tracked afresh.
 */
package lornevia.theme;

class PreloadTask implements Runnable
{
	final AdPreloader preloader;
	PreloadTask(AdPreloader preloader1)
	{
		super();
		preloader = preloader1;
	}

	@Override
	public void run()
	{
		try {
			synchronized(preloader) {
				if (preloader.debug)
					Logger.log("preloader [" + preloader.preloading + "][" + preloader.preloadEnabled + "]");
				preloader.preloading = false;
				preloader.preload();
			}
		}
		catch(Exception exception)
		{
			Logger.logError(exception);
		}
	}

}
