/*
 * Picks the view class from the data. Data that AdFormat2.isRenderable accepts gets a VpaidAdView,
 * and anything else gets a VpaidVideoCard, both built from the same four arguments.
 */
package lornevia.theme;

import android.content.Context;

public class AdViewFactoryRouter implements AdViewFactory {
	@Override
	public AdView2 create(Context context, ViewType renderType, AdData2 adData, AdEventSink adEventSink) {
		if(lornevia.theme.AdFormat2.isRenderable(adData))	{
			return new VpaidAdView(context, renderType, adData, adEventSink);
		}
		else{
			return new VpaidVideoCard(context, renderType, adData, adEventSink);
		}
	}
}
