package lornevia.theme;

import android.text.TextUtils;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;

import java.util.List;

/**
 * Handles tcpp pull results for pullWithCallback. Each returned ad whose sid was registered in
 * TcppPuller.cacheTypes is checked against its requested type, and a match is written to the cache
 * as a hidden item and announced through PullCallback. Every ad is reported, together with whether
 * its sid was registered.
 */
class TcppPullListener implements AdLoadCallback<AdModel> {

	final TcppPuller owner;
	private PullCallback callback;

	public TcppPullListener(TcppPuller puller, PullCallback cb) {
		owner = puller;
		callback = cb;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(int adType, AdModel data) {
		if (data != null) {
			List<AdData> adDatas = data.h;
			int diff = adDatas.size();
			// An empty list is reported as group info with the value 999 and data.c.
			if (diff == 0) {
				BehaviorReporter.reportGroupInfo(owner.context, "dln",
						String.valueOf(999), data.c);
			} else if (diff > 0) {
				for (int i = 0; i < diff; ++i) {
					AdData ad = adDatas.get(i);
					String sid = ad.c;
					boolean adidMiss = false;
					if(!TextUtils.isEmpty(sid)) {
						// Lookup, cache write and callback all run under the same lock that
						// pullInternal uses, so no registration can change in between. An ad
						// matching a registered sid fires the callback each time, because the
						// entry is not removed.
						synchronized (owner.cacheTypes) {
							adidMiss =  owner.cacheTypes.containsKey(sid);
							if (adidMiss) {
								int type = owner.cacheTypes.get(sid);
								int diffType = owner.toAdType(type);
								// The raw type is collapsed by toAdType: when ad.O is 1, the ad
								// passes only if the requested type maps to 1, such as 21 or 22.
								boolean diffTypeCorrect = (ad.O == 0 || (ad.O == 1 && 1 == diffType));
								if (ad.I == 1 && diffTypeCorrect) {
									AdItem item = new AdItem(ad);
									item.setHidden(true);
									// The position keeps the raw type, not the collapsed one.
									item.setPosition(type);
									new AdCacheWriter(owner.context).write(item, ad.h);
									if (callback != null) {
										callback.onAdReady();
									}
								}
							}
						}
					}
					// Reported for every ad, including those with an empty sid; adidMiss is true
					// only when the sid was registered.
					AdItem dataItem = new AdItem(ad);
					BehaviorReporter.reportRteEvent(owner.context, dataItem, adidMiss);
				}
			}
		}
	}

	@Override
	public void onFail(int i, String s) {

	}
}
