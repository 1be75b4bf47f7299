package lornevia.theme;

import android.content.Context;

/**
 * Always builds a VpaidEndCardAdView, with no renderability check.
 */
public class VpaidEndCardAdViewFactory implements AdViewFactory {
	@Override
	public AdView2 create(Context context, ViewType renderType, AdData2 adData, AdEventSink adEventSink) {
		return new VpaidEndCardAdView(context, renderType, adData, adEventSink);
	}
}
