/*
 * One step of SplashImageAdView's timer loop. It calls onTick(0) on each timed listener, then
 * reposts the owner's shared tickTask while a main handler exists. The loop therefore keeps
 * running until onPauseAd removes the callbacks or the handler is gone.
 */
package lornevia.theme;

class TickRunnable implements Runnable {
	final SplashImageAdView owner;

	TickRunnable(SplashImageAdView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		for(TimedAdListener listener : this.owner.dismissEvents) {
			listener.onTick(0);
		}

		// Tick again in 100 ms
		if(this.owner.mainHandler != null) {
			this.owner.mainHandler.postDelayed(this.owner.tickTask, 100L);
		}

	}
}
