/*
 * Tracks network state and answers connectivity questions from a cached NetworkInfo. init fetches
 * the ConnectivityManager and the initial info, then passes the static receiver and the
 * connectivity-change action to DXBEventSource.a. When the receiver is called, it refreshes the
 * cached info and notifies each live listener on the worker thread. The type checks read only the
 * cached info, so they return false until init has stored a non-null value.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.daldato.library.dxbase.DXBEventSource;

import java.util.WeakHashMap;

public class NetworkUtils {

	private static boolean warnEnabled = false;
	static ConnectivityManager connectivityManager;
	static NetworkInfo networkInfo = null;
	/**
	 * Listeners are weak keys, so one that nothing else references drops out without being
	 * removed. Only the keys matter.
	 */
	static WeakHashMap<NetworkChangeListener, Object> listeners = new WeakHashMap<NetworkChangeListener, Object>();
	static IntentReceiver receiver = new IntentReceiver() {
		@Override
		public void onReceive(Intent intent) {
			NetworkInfo newInfo = (NetworkInfo) intent.getParcelableExtra(
					ConnectivityManager.EXTRA_NETWORK_INFO);

			// If the intent carries no network extra, the active network is queried instead, which
			// needs init to have run.
			if (newInfo == null) {
				newInfo = connectivityManager.getActiveNetworkInfo();
			}

			// A null result keeps the previous info rather than clearing it.
			if (newInfo != null) {
				networkInfo = newInfo;
			}

			final NetworkInfo fnetworkInfo = networkInfo;
			// The map stays locked while iterating. Each call is posted to the front of the worker
			// queue, so listeners run off this thread and ahead of other queued work.
			synchronized (listeners) {
				for (final NetworkChangeListener listener : listeners.keySet()) {
					if (listener != null) {
						ThreadUtils.postToWorkerFront(new Runnable() {
							public void run() {
								listener.onNetworkChanged(fnetworkInfo);
							}
						});
					}
				}
			}
		}
	};

	public static synchronized void init(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);			
		networkInfo = connectivityManager.getActiveNetworkInfo();
		if (warnEnabled && networkInfo == null) {
			Logger2.e("Warning: could not get network info from ConnectivityManager, app might crash");
		}

		DXBEventSource.a(receiver, ConnectivityManager.CONNECTIVITY_ACTION);
	}

	public static synchronized NetworkInfo getNetworkInfo() {
		return networkInfo;
	}

	public static boolean isConnected() {
		NetworkInfo info = getNetworkInfo();
		return (info != null) && info.isConnected() && info.isAvailable();
	}

	public static boolean isWifi() {
		NetworkInfo info = getNetworkInfo();
		return (info != null) && info.isConnected() && info.isAvailable()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobile2G() {
		NetworkInfo info = getNetworkInfo();
		if ((info != null) && info.isConnected() && info.isAvailable()
				&& (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
			// CDMA, EDGE, GPRS and UNKNOWN count as 2G. isMobile3G returns the opposite for the
			// same connected mobile network, so every other subtype, including newer ones such as
			// LTE, counts as 3G.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	public static boolean isMobile3G() {
		NetworkInfo info = getNetworkInfo();
		if ((info != null) && info.isConnected() && info.isAvailable()
				&& (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			default:
				return true;
			}
		}
		return false;
	}

	public static boolean isProxyConfigured() {
		NetworkInfo info = getNetworkInfo();
		// Unlike the other checks this does not test isConnected; a mobile type plus a default
		// proxy host and a port above 0 is enough.
		return (info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE)
				&& (Proxy.getDefaultHost() != null) && (Proxy.getDefaultPort() > 0);
	}

	public static boolean isWap() {
		NetworkInfo info = getNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String extend = info.getExtraInfo();
			if (!TextUtils.isEmpty(extend)) {
				// The match is case-sensitive, so extra info of "WAP" does not count.
				return extend.contains("wap");
			}
		}
		return false;
	}

}
