/*
 * Runs on the main handler after a VPAID player error. It hides the owner's overlays and, if a
 * tracker is set, reports the error JSON as a string. Any exception is logged here, so the posted
 * task never throws.
 */
package lornevia.theme;

import org.json.JSONObject;

class AdEventRunnable implements Runnable {
	final VpaidEndCardAdView owner;
	final JSONObject eventData;

	AdEventRunnable(VpaidEndCardAdView owner, JSONObject eventData) {
		this.owner = owner;
		this.eventData = eventData;
	}

	@Override
	public void run() {
		try {
			this.owner.hideOverlays();
			if(this.owner.tracker != null) {
				this.owner.tracker.reportAdError(this.eventData.toString());
			}
		} catch (Exception e) {
			Logger4.logException(e);
		}

	}
}
