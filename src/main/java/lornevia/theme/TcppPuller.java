/*
 * Lazy singleton that starts tcpp ad loads through AdLoader3. Sid-specific pulls record the sid's
 * raw type in cacheTypes for TcppPullListener to check results against. Pulls with a null sid are
 * wall pulls, allowed only when the stored wall interval is non-zero, and they mark the wall in
 * AdSdkConfig. pullIfDue starts a wall pull once the interval has passed since the last stored
 * time.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.entity.AdModel;

import java.util.HashMap;

/**
 * Lazy singleton. cacheTypes maps each requested sid to its raw type and is read by
 * TcppPullListener under the same lock.
 */
public class TcppPuller {

	private static TcppPuller instance = null;
	Context context;

	HashMap<String, Integer> cacheTypes = new HashMap<String, Integer>();

	private TcppPuller(Context context) {
		this.context = context;
	}

	public static TcppPuller getInstance(Context context) {
		if (instance == null) {
			synchronized(TcppPuller.class) {
				if (instance == null) {
					// Only the application context is kept, so the singleton does not hold on to
					// the context the caller passed in.
					context = context.getApplicationContext();
					instance = new TcppPuller(context);
				}
			}
		}
		return instance;
	}

	private EmptyAdListener defaultListener = new EmptyAdListener(this);

	/**
	 * With interval 3000 and a last time 5000 ms ago, the remaining delay is 0 and a wall pull
	 * starts. A last time in the future gives -1 and only marks the wall, and a positive remainder
	 * does nothing.
	 */
	public void pullIfDue() {
		long times = AdSdkConfig.getInstance(context).getTcppNativeWall();
		if (times != 0) {
			long last = AdSdkConfig.getInstance(context).getTcppLastTime();
			long delay = remainingDelay(last, times);
			if (delay == -1) {
				AdSdkConfig.getInstance(context).markTcppWall();
			}
			if (delay == 0) {
				pullForSid(null, defaultListener);
			}
		}
	}

	public void pullWithCallback(String sid, int type, PullCallback callback) {
		pullInternal(sid, type, new TcppPullListener(this, callback));
	}

	/**
	 * Returns -1 when the last time is ahead of now, 0 once delay ms have fully passed, and
	 * otherwise what is left; for example, diff 1000 of 3000 leaves 2000.
	 */
	private long remainingDelay(long last, long delay) {
		long diff = System.currentTimeMillis() - last;
		long remaining;
		if (diff < 0) {
			remaining = -1; // clock went backwards
		} else if (diff > delay) {
			remaining = 0;
		} else {
			remaining = delay - diff;
		}
		return remaining;
	}

	private void pullForSid(String sid, AdLoadCallback<AdModel> listener) {
		pullInternal(sid, 0, listener);
	}

	private void pullInternal(String sid, int type, AdLoadCallback<AdModel> listener) {
		// The sid is registered before the network and tcpp sid checks, so it stays in cacheTypes
		// even when no load follows.
		if (!TextUtils.isEmpty(sid)) {
			synchronized (cacheTypes) {
				cacheTypes.put(sid, type);
			}
		}
		if (NetworkUtils2.isNetworkAvailable(context)) {
			if (AdSdkConfig.getInstance(context).getTcppSid() == 0) {
				DxLogger.logInfo("TimerPuller", "Tcpp sid is null ... ");
				return;
			}
			// A null or empty sid counts as a wall pull: it is refused when the wall interval is
			// 0, and otherwise the wall is marked before loading.
			if (TextUtils.isEmpty(sid)) {
				if (AdSdkConfig.getInstance(context).getTcppNativeWall() == 0) {
					return;
				}
				DxLogger.logInfo("TimerPuller", "PullTcppNativeWall... ");
				AdSdkConfig.getInstance(context).markTcppWall();
			}
			// The listener receives results, while the loader receives the collapsed type; the raw
			// type stays in cacheTypes.
			AdLoader3.getInstance(context).load(AdSdkConfig.getInstance(context).getTcppSid(), 1, listener, sid, toAdType(type));
		}
	}

	// Collapses type code 4 onto 0 and type codes 21 and 22 onto 1.
	int toAdType(int type) {
		if (type == 4) {
			type = 0;
		} else if (type == 22 || type == 21) {
			type = 1;
		}
		return type;
	}
}
