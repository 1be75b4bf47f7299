package lornevia.theme;

import android.content.Context;

/**
 * Always builds a VpaidAdView4, with no renderability check.
 */
public class VpaidAdViewFactory3 implements AdViewFactory {
	@Override
	public AdView2 create(Context context, ViewType renderType, AdData2 adData, AdEventSink adEventSink) {
		return new VpaidAdView4(context, renderType, adData, adEventSink);
	}
}
