package lornevia.theme;

/**
 * Hides the owning view's overlays when the player reports ready.
 */
class VpaidReadyListener implements OnVideoEndListener {
	final VpaidAdView4 outer;

	VpaidReadyListener(VpaidAdView4 outer) {
		this.outer = outer;
	}

	@Override
	public void onVideoEnd() {
		this.outer.hideOverlays();
	}

}
