/*
 * Keeps a pool of up to cacheSize AdMob native ads, refilled on a background HandlerThread. load()
 * checks the network and the ad unit id, then posts a refresh. handleMessage works out how many
 * fresh items are missing and requests them one at a time: each success or failure goes through
 * reportResult, which posts the next request with the count lowered by one until the last is done,
 * then clears loading. A main-thread handler calls config.onLoadTimeout after cacheTime unless a
 * result cancels it first. pollAd hands out the oldest fresh item and may start a reload; the
 * synchronized cache list and the inherited loading and ready flags are the shared state.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdmobCacheManager extends AdProvider implements Handler.Callback {
	
	private static final String TAG = "AdmobCacheManager";

	private static final int MSG_REQUEST_REFRESH = 0;

	private static final int MSG_REQUEST_MORE = 2;
	
	private static final int MSG_REQUEST_TIMEOUT = 3;
	
	/**
	 * elapsedRealtime of the latest loadAd call; reportResult uses it to measure latency.
	 */
	private long lastRequestTime;

	private NativeAdOptions.Builder adOptions;
	
	private Handler refreshHandler;

	/**
	 * Target number of fresh items: 1 by default, changed by the four-argument constructor or
	 * setPlacement.
	 */
	private int cacheSize;

	/**
	 * Explicit synchronized(cache) blocks are still needed for iteration and for check-then-remove
	 * steps on this synchronized list.
	 */
	final List<AdmobCacheItem> cache = Collections
			.synchronizedList(new LinkedList<AdmobCacheItem>());


	private String adUnitId;
	/** The strategy's name of this cache's network. */
	String network = "admob1";
	// notifies the channel callback when a load times out
	Handler timeoutHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_REQUEST_TIMEOUT:
                    DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadTimeout(network, notifyErrors);
                        DxLogger.logDebug(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };

	@Override
	public Object getAd() {
		return pollAd();
	}
	
	/**
	 * Overrides the default size of 1 set by the three-argument constructor.
	 */
	public AdmobCacheManager(Context context, int id, long cacheTime, int cacheSize){
		this(context, id, cacheTime);
		this.cacheSize = cacheSize;
	}
	
	public AdmobCacheManager(Context ctx, int adId, long cacheExpire) {
		super(ctx, adId, cacheExpire);
		// An empty id here makes every later load() report onLoadError.
		adUnitId = AdConfigManager.getInstance(ctx).getAdUnitId(type);
		DxLogger.logDebug(TAG, "Sid:" + type + ",adUnitId_am1:" + adUnitId);
		initAdOptions();
		cacheSize = 1;
		// Each manager starts its own background thread, so handleMessage runs there, one message
		// at a time.
		HandlerThread hf = new HandlerThread("ad"+1+"native", Process.THREAD_PRIORITY_BACKGROUND);
		hf.start();
		refreshHandler = new Handler(hf.getLooper(), this);
	}


	private void initAdOptions() {
		adOptions = new NativeAdOptions.Builder();
		// getImageUrl and getIconUrl read image URIs, which depend on URLs being returned for
		// image assets.
		adOptions.setReturnUrlsForImageAssets(true);
		adOptions.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE);
		VideoOptions vo = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();
		adOptions.setVideoOptions(vo);
	}

	@Override
	public void load() {
		DxLogger.logDebug(TAG, "refresh request....!");
		// Without a network, load returns without notifying config; an empty unit id does notify
		// it.
		if (!NetworkUtils2.isNetworkAvailable(context)) {
			DxLogger.logDebug(TAG, "No Network!");
			return ;
		}else if(TextUtils.isEmpty(adUnitId)){
			DxLogger.logDebug(TAG, "amid1 is not legal!");
			if(config != null){
				config.onLoadError(network, notifyErrors);
			}
			return;
		}

		// Posting the refresh moves the bookkeeping off the caller's thread.
		refreshHandler.obtainMessage(MSG_REQUEST_REFRESH).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;

		switch (msg.what) {
		case MSG_REQUEST_REFRESH:
			// Drops refreshes already queued, so a burst of load() calls leads to one pass.
			refreshHandler.removeMessages(MSG_REQUEST_REFRESH);
			if(loading){
				DxLogger.logDebug(TAG, "Refresh request failed: already refreshing");
				break;
			}
			loading = true;
			failed = true;
			
			// getMaxCount also prunes stale items. Example: cacheSize 3 with 1 fresh item gives
			// moreAds 2, posted as arg1 = 2.
			int moreAds = cacheSize - getMaxCount();
			
			if(moreAds > 0){
				refreshHandler.obtainMessage(MSG_REQUEST_MORE, moreAds, 0).sendToTarget();
			}else{
				DxLogger.logDebug(TAG, "Refresh request OK: green is full");
				loading = false;
			}
			
			break;

		case MSG_REQUEST_MORE:
			// arg1 holds how many requests are still to be made in this chain.
			int count = msg.arg1;
			if (count > 0) {
				requestAd(msg, count);
			} else {
				loading = false;
				DxLogger.logDebug(TAG, "Refresh result: DONE for geeen count");
			}
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Builds a new item and loader for each single ad. If the builder throws, loading is cleared
	 * and the chain stops without notifying config.
	 */
	private void requestAd(final Message msg, final int moreAd) {
		AdLoader.Builder builder = null;
		try {
			builder = new AdLoader.Builder(context, adUnitId);
		} catch (Exception e) {
			// ignore it
			loading = false;
			return;
		}

		final AdmobCacheItem ima = new AdmobCacheItem(context, type);
		ima.network = network;
		// The item is the loader's AdListener (see withAdListener below), so these callbacks
		// receive its open and failure events.
		ima.setCallback(new AdmobLoadCallback() {

			@Override
			public void onAdOpened() {
				AdEventReporter.reportOpen(context, type);
				
				if(eventListener != null){
					eventListener.onAdOpened();
				}
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdLeftApp() {
			}

			@Override
			public void onAdFailed(int errorCode) {
				// reportResult runs first, so a failure still moves the chain on to the next
				// request.
				reportResult(moreAd, errorCode);
				timeoutHandler.removeMessages(MSG_REQUEST_TIMEOUT);
				DxLogger.logDebug(TAG, "load Admob1 ad fail errorCode==" + errorCode);
				DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
				if(config != null){
					config.onLoadError(network, notifyErrors);
					DxLogger.logDebug(TAG, "mChannelCallBack: loadAdError ...");
				}
			}

			@Override
			public void onAdClosed() {
			}
		});

		builder.forAppInstallAd(
				new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
						if (nativeAppInstallAd != null) {
							// setAd runs before add, under the cache lock, so pollAd and
							// getMaxCount never see the item without its ad and load time.
							synchronized(cache){
							DxLogger.logDebug(TAG,"Admob1CacheManager get NativeAppInstallAd");
							ima.setAd(new AdmobNativeAd(nativeAppInstallAd));
							cache.add(ima);
							}
							// 200 marks success for reportResult; only a failed last request sets
							// ready.
							reportResult(moreAd, 200);
							DxLogger.logDebug(TAG, "load Admob1 ad success");
							timeoutHandler.removeMessages(MSG_REQUEST_TIMEOUT);
							DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
							if(config != null ){
								config.onLoadSuccess(network, notifyErrors);
								DxLogger.logDebug(TAG, "mChannelCallBack: loadAdSuccess ...");
							}
						}
					}
				});

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd nativeContentAd) {
				if (nativeContentAd != null) {
					synchronized(cache){
					DxLogger.logDebug(TAG,"Admob1CacheManager get NativeContentAd");
					ima.setAd(new AdmobNativeAd(nativeContentAd));
					cache.add(ima);
					}
					reportResult(moreAd, 200);
					DxLogger.logDebug(TAG, "load Admob1 ad success");
					timeoutHandler.removeMessages(MSG_REQUEST_TIMEOUT);
					DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
					if(config != null ){
						config.onLoadSuccess(network, notifyErrors);
						DxLogger.logDebug(TAG, "mChannelCallBack: loadAdSuccess ...");
					}
				}
			}
		});

		AdLoader adLoader = builder.withAdListener(ima)
				.withNativeAdOptions(adOptions.build())
				.build();

		if (adLoader != null) {
			loading = true;
			Message timeoutMsg = timeoutHandler.obtainMessage();
			timeoutMsg.what = MSG_REQUEST_TIMEOUT;
			// The timeout delay is cacheTime. Each request posts its own timeout message, and any
			// result removes all pending ones.
			timeoutHandler.sendMessageDelayed(timeoutMsg, cacheTime);
			DxLogger.logDebug(TAG, "AdmobCacheManager start refresh ad!");
			String contentUrl = AdSdkConfig.getInstance(context).getContentUrl(type);
			AdRequest.Builder reqBuilder = new AdRequest.Builder();
			// The content URL is attached only when one is configured.
			if(!TextUtils.isEmpty(contentUrl)){
				reqBuilder.setContentUrl(contentUrl);
			}
			adLoader.loadAd(reqBuilder.build());
			lastRequestTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Example with left = 2: the next request is posted with arg1 = 1; the result after it has
	 * left = 1, which ends the chain and clears loading.
	 */
	private void reportResult(int left, int errorCode) {
		BehaviorReporter.reportAm1Event(context,type, errorCode, SystemClock.elapsedRealtime() - lastRequestTime);
		
		if (left > 1) {
			refreshHandler.obtainMessage(MSG_REQUEST_MORE, left - 1, 0)
			.sendToTarget();
		} else {
			loading = false;
			DxLogger.logDebug(TAG, "Refresh result: DONE for green count");
			
			if(errorCode != 200){
				ready = true;
			}
		}
	}

	/**
	 * Removes items from the head, drops null or stale ones, and returns the first fresh item or
	 * null. Whether or not an item was found, a reload starts when auto-load is enabled, and an
	 * OK/FAIL result is reported.
	 */
	public NativeAdData pollAd() {
		AdmobCacheItem itemad = null;
		synchronized (cache) {
			while (cache.size() > 0) {
				itemad = cache.remove(0);
				if (itemad == null || itemad.isFresh() == false) {
					itemad = null;
					continue;
				}
				break;
			}
		}
		
		AdSdkConfig prefs = AdSdkConfig.getInstance(context);
		
		if (prefs.isAutoLoadEnabled()) {// auto load enabled
			load();
		}

		BehaviorReporter.reportAm1Group(context, itemad == null ? "FAIL" : "OK", type);
		
		return itemad;
	}

	/**
	 * Returns how many fresh items are cached now, and removes null or stale entries while
	 * counting.
	 */
	@Override
	public int getMaxCount() {
		synchronized (cache) {
			Iterator<AdmobCacheItem> it = cache.iterator();
			int count = 0;
			while (it.hasNext()) {
				AdmobCacheItem itemad = it.next();
				if (itemad == null || itemad.isFresh() == false) {
					it.remove();
					continue;
				}
				
				count++;
			}
			
			return count;
		}
	}

	@Override
	public void setPlacement(int adCount) {
		if(adCount < 0){
			return;
		}
		
		this.cacheSize = adCount;
		this.cacheTime = AdSdkConfig.getInstance(context).getCacheTime(type);
	}
	
	@Override
	public int getCount(){
		return cacheSize;
	}


	@Override
	public void release() {
		synchronized (cache) {
			cache.clear();
		}
	}

}
