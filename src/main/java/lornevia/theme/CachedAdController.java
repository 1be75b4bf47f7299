/*
 * Serves native ads from a DownloadCacheManager cache. An ad is delivered at once when one is
 * cached; otherwise the controller polls on a background HandlerThread until an ad arrives, a
 * timeout passes or destroy is called. load posts MSG_WAIT_REFRESH, handleMessage runs waitForAd
 * on that worker thread, and every outcome goes through the private adListener. That listener
 * passes results to the public listener on the main thread.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.IDuAdController;

public class CachedAdController implements Handler.Callback, IDuAdController {

	private static final String TAG = CachedAdController.class.getSimpleName();

	private static final int MSG_WAIT_REFRESH = 100;

	private DownloadCacheManager downloadManager;

	/**
	 * Written by destroy and read by the polling loop on the worker thread; volatile makes the
	 * loop see the change and stop.
	 */
	private volatile boolean destroyed;

	private Context context;
	private int placementId;
	private HandlerThread handlerThread;
	private Handler handler;

	public CachedAdController(Context context, int placementId) {
		this.context = context;
		this.placementId = placementId;
		init();
	}

	private void init() {
		downloadManager = new DownloadCacheManager(context, placementId, -1L);
		handlerThread = new HandlerThread("adRequest", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
	}

	@Override
	public void fill() {
		if (downloadManager != null) {
			downloadManager.load();
		}
	}

	@Override
	public void load() {
		if (!NetworkUtils2.isNetworkAvailable(context)) {
			adListener.onAdFailed(EmptyAdProvider.EMPTY, AdError.NETWORK_ERROR);
			return;
		}
		destroyed = false;
		// destroy nulls handlerThread, so this rebuilds the thread and handler and lets a
		// destroyed controller load again.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("adRequest", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper(), this);
		}
		int validCount = downloadManager.getCount();
		if (validCount == 0) {
			// Clearing failed lets waitForAd start a fresh download. Without it, a past failure
			// would block every reload and the wait could only end by timeout.
			downloadManager.failed = false;
			handler.sendEmptyMessage(MSG_WAIT_REFRESH);
		} else if (validCount > 0) {
			final NativeAdData ad = downloadManager.getAd();
			if (ad != null) {
				adListener.onAdDelivered(ad);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WAIT_REFRESH:
			// Drops refresh requests queued before this one, so repeated load calls don't each
			// start their own wait loop.
			handler.removeMessages(MSG_WAIT_REFRESH);
			waitForAd();
			break;
		default:
			break;
		}
		return false;
	}

	private void waitForAd() {
		long requestTime = SystemClock.elapsedRealtime();
		long waitTime = 0;
		// Checks every 10 ms; with a cache time of 5000 ms, that is about 500 checks before
		// TIME_OUT_ERROR is reported.
		while (!destroyed) {
			SystemClock.sleep(10);
			waitTime = SystemClock.elapsedRealtime() - requestTime;
			//请求超过本地存储时间，请求失败
			if (waitTime > AdSdkConfig.getInstance(context).getCacheTime(placementId)) {
				adListener.onAdFailed(EmptyAdProvider.EMPTY, AdError.TIME_OUT_ERROR);
				break;
			}
			//downloadManager超时，返回请求失败
			if (downloadManager.timedOut) {
				adListener.onAdFailed(EmptyAdProvider.EMPTY, AdError.TIME_OUT_ERROR);
				break;
			}
			DxLogger.logDebug(TAG, "validCount:" + downloadManager.getCount() + ",ttl-->" + waitTime);
			if (downloadManager.getCount() <= 0) {
				// Starts a download only when none is running and the last one did not fail, so
				// the loop doesn't send a request every 10 ms.
				if (!downloadManager.loading && !downloadManager.failed) {
					downloadManager.load();
					DxLogger.logDebug(TAG, "mDlManager is refreshing!");
				}
			} else {
				final NativeAdData ad = downloadManager.getAd();
				// A null ad leaves the loop running until an ad appears or a timeout ends it.
				if (ad != null) {
					adListener.onAdDelivered(ad);
					DxLogger.logDebug(TAG, "onAdLoaded in load method");
					break;
				}
			}
		}
	}

	@Override
	public void setPriority(String[] items) {
	}

	@Override
	public void clearCache() {
		if (downloadManager != null) {
			downloadManager.release();
		}
	}

	@Override
	public void destroy() {
		destroyed = true;
		if (handlerThread != null) {
			// Quitting stops the looper, but a running waitForAd stops only because of the
			// destroyed flag.
			handlerThread.quit();
			handlerThread = null;
		}
		if (downloadManager != null) {
			downloadManager.destroy();
		}
	}

	AdEventListener2 listener;
	private AdProviderListener adListener = new AdProviderListener() {
		@Override
		public void onAdDelivered(final NativeAdData ad) {
			if (ThreadUtils.isMainThread()) {
				if (listener != null)
					listener.onAdDelivered(ad);
			} else {
				// When no listener is set by the time this runs, the ad is destroyed.
				ThreadUtils.postToMain(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onAdDelivered(ad);
						else {
							ad.destroy();
						}
					}
				});
			}
		}

		@Override
		public void onAdLoaded(AdProvider provider) {
			ThreadUtils.postToMain(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onAdLoaded();
				}
			});
		}

		@Override
		public void onAdFailed(AdProvider provider, final AdError error) {
			// Only failures tagged with EmptyAdProvider.EMPTY reach the listener; failures from
			// other providers are dropped.
			if (EmptyAdProvider.EMPTY.equals(provider)) {
				if (ThreadUtils.isMainThread()) {
					if (listener != null)
						listener.onAdFailed(error);
				} else {
					ThreadUtils.postToMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onAdFailed(error);
						}
					});
				}
			}
		}

	};

}
