/*
 * Builds an ad view for a render type and ad data and wires it to the given event sink.
 */
package lornevia.theme;

import android.content.Context;

public interface AdViewFactory {
	AdView2 create(Context context, ViewType renderType, AdData2 paramAdData, AdEventSink adEventSink);
}
