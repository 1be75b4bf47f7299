/*
 * When the VPAID player reports that the video ended, hides the owning end-card view's overlays.
 */
package lornevia.theme;

class VpaidReadyListener implements OnVideoEndListener {
	final VpaidEndCardAdView outer;

	VpaidReadyListener(VpaidEndCardAdView outer) {
		this.outer = outer;
	}

	@Override
	public void onVideoEnd() {
		this.outer.hideOverlays();
	}

}
