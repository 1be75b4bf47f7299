/*
 * Relays video progress to the VPAID creative. Start and the three quartile points each send the
 * matching event through the owner's vpaidAd, and completion, tracking URLs, pause, resume, skip
 * and mute do nothing. VpaidEndCardAdView.bindViewableView registers one of these on each bind.
 */
package lornevia.theme;

import java.util.List;

class VpaidVideoEventListener implements AdVideoEventListener
	{
		final VpaidEndCardAdView outer;

		VpaidVideoEventListener(VpaidEndCardAdView outer) {
			this.outer = outer;
		}

		@Override
		public void onStart() {
			this.outer.vpaidAd.sendVpaidEvent("AdVideoStart");
		}

		@Override
		public void onComplete()
		{
		}

		@Override
		public void onTrackingUrls(List<String> errors)
		{
		}

		@Override
		public void onFirstQuartile()
		{
			this.outer.vpaidAd.sendVpaidEvent("AdVideoFirstQuartile");
		}

		@Override
		public void onMidpoint()
		{
			this.outer.vpaidAd.sendVpaidEvent("AdVideoMidpoint");
		}

		@Override
		public void onThirdQuartile()
		{
			this.outer.vpaidAd.sendVpaidEvent("AdVideoThirdQuartile");
		}

		@Override
		public void onPause() {}

		@Override
		public void onResume() {}

		@Override
		public void onSkip() {}

		@Override
		public void onMute() {}
	}
