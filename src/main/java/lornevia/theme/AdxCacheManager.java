/*
 * Keeps a small cache of native ads fetched with the Google Mobile Ads AdLoader and hands them out
 * one at a time. load() checks the network and the ad unit id, then posts a refresh message to a
 * background HandlerThread. handleMessage works out how many fresh ads are missing and starts a
 * chain of requestAd calls, where each result reposts the next count from onLoadFinished. Loaded
 * ads are appended to cachedAds, which pollAd and getMaxCount prune of entries older than an hour.
 * A delayed message on the main looper reports a timeout to config unless a success or failure
 * removes it first.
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
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdxCacheManager extends AdProvider implements Handler.Callback {

    final static String TAG = AdxCacheManager.class.getSimpleName();
    /**
     * Target number of fresh ads to keep. It is 1 unless the four-argument constructor or
     * setPlacement sets it, and getCount returns it.
     */
    private int capacity;

    @Override
    public Object getAd() {
        return pollAd();
    }

    private Handler workHandler;
    /**
     * The list is synchronized, but iteration and the remove-until-fresh loop still lock on the
     * list itself, so they cannot interleave with the adds made in the load callbacks.
     */
    final List<AdxNativeAd> cachedAds = Collections.synchronizedList(new LinkedList<AdxNativeAd>());
    private NativeAdOptions.Builder optionsBuilder;
    private String adUnitId;
    /**
     * elapsedRealtime of the latest loadAd call; onLoadFinished reports the time since then with
     * each result.
     */
    private long lastRequestTime;

    /**
     * Reads the ad unit id once for load()'s check, then starts a background HandlerThread and
     * binds workHandler to it with this class as the callback. As a result, the refresh and
     * request messages run off the main thread.
     */
    public AdxCacheManager(Context context, int sid, long expires) {
        super(context, sid, expires);
        adUnitId = AdConfigManager.getInstance(this.context).getAdxUnitId(type);
        DxLogger.logDebug(TAG, "Sid= " + sid + ",adUnitId:" + adUnitId);
        initOptions();
        capacity = 1;
        HandlerThread thread = new HandlerThread("adxnative", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workHandler = new Handler(thread.getLooper(), this);
    }

    /**
     * Runs the three-argument constructor first, then replaces its default capacity of 1.
     */
    public AdxCacheManager(Context context, int sid, long expires, int capacity) {
        this(context, sid, expires);
        this.capacity = capacity;
    }

    @Override
    public int getCount() {
        return capacity;
    }

    /**
     * Asks for image asset URLs to be returned and for landscape images; requestAd builds these
     * options into each AdLoader.
     */
    private void initOptions() {
        optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setReturnUrlsForImageAssets(true);
        optionsBuilder.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void load() {
        DxLogger.logDebug(TAG, "refresh request....!");
        // Without a network nothing changes: loading and ready keep their values and no message is
        // posted.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            DxLogger.logDebug(TAG, "No Network!");
            return;
        }
        // An empty ad unit id ends loading at once, marks the provider ready and reports an error
        // to config instead of queueing a refresh.
        if (TextUtils.isEmpty(adUnitId)) {
            ready = true;
            loading = false;
            DxLogger.logDebug(TAG, "adx id is not legal! adUnitID : " + adUnitId);
            DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
            if (config != null) {
                config.onLoadError("adx", this.notifyErrors);
                DxLogger.logDebug(TAG, "mChannelCallBack: loadAdError ...");
            }
            return;
        }
        // Repeated calls are allowed, because handleMessage collapses queued refreshes and refuses
        // to start one while loading.
        workHandler.obtainMessage(MSG_START_REFRESH).sendToTarget();
    }

    /**
     * Takes ads from the head of the list until one is non-null and fresh. Every stale or null
     * entry taken on the way is dropped, and if none qualifies the result is null. With auto
     * refresh on, load() runs after the removal, so the refill counts the ad just handed out as
     * missing.
     */
    public NativeAdData pollAd() {
        AdxNativeAd ad = null;
        synchronized (cachedAds) {
            while (cachedAds.size() > 0) {
                ad = cachedAds.remove(0);
                if (ad != null && ad.isFresh())
                    break;
                ad = null;
            }
        }
        if (AdSdkConfig.getInstance(context).isAutoRefresh()) {
            load();
        }
        BehaviorReporter.reportAdxGroup(context, ad == null ? "FAIL" : "OK", type);
        return ad;
    }

    /**
     * Returns the number of fresh ads now cached, removing null or stale entries as it counts.
     * handleMessage relies on this pruning when it computes how many ads to request.
     */
    @Override
    public int getMaxCount() {
        int count = 0;
        synchronized (cachedAds) {
            Iterator<AdxNativeAd> iterator = cachedAds.iterator();
            while (iterator.hasNext()) {
                AdxNativeAd ad = iterator.next();
                if (ad == null || !ad.isFresh()) {
                    iterator.remove();
                } else {
                    count++;
                }
            }
        }
        DxLogger.logDebug(TAG, "" + count);
        return count;
    }

    /**
     * The first two codes go to workHandler; the timeout code goes to timeoutHandler on the main
     * looper.
     */
    private static final int MSG_START_REFRESH = 0;
    private static final int MSG_REQUEST_AD = 2;
    private static final int MSG_CHANNEL_TIMEOUT = 3;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_REFRESH:
                // Drops further queued refresh requests, so a burst of load() calls leads to one
                // refresh.
                workHandler.removeMessages(MSG_START_REFRESH);
                // A running request chain keeps the loading flag until its last request finishes.
                if (loading) {
                    DxLogger.logDebug(TAG, "Refresh request failed: already refreshing");
                    return true;
                }
                loading = true;
                failed = true;

                // For example, capacity 3 with one fresh ad gives need 2, so MSG_REQUEST_AD is
                // sent with arg1 2. A need of zero or less ends the refresh straight away.
                int need = capacity - getMaxCount();
                if (need > 0) {
                    //要增加容量的情况
                    workHandler.obtainMessage(MSG_REQUEST_AD, need, 0).sendToTarget();
                } else {
                    //不需要增加容量的情况
                    DxLogger.logDebug(TAG, "Refresh request OK: green is full");
                    loading = false;
                }
                return true;
            case MSG_REQUEST_AD:
                // arg1 counts the requests still to make in this chain. requestAd passes it to
                // onLoadFinished, which sends the next message with one less.
                final int target = msg.arg1;
                if (target > 0) {
                    requestAd(msg, target);
                } else {
                    loading = false;
                    DxLogger.logDebug(TAG, "Refresh result: DONE for green count");
                }
                return true;
        }
        return false;
    }

    /**
     * Builds one AdLoader for a single ad that may arrive as either an app-install or a content
     * ad. It wires the outcomes to onLoadFinished and config, posts the timeout and starts the
     * request. The ad unit id is read again from config here rather than taken from the field.
     */
    private void requestAd(Message msg, final int target) {

        String adUnitId = AdConfigManager.getInstance(context).getAdxUnitId(type);
        AdLoader.Builder builder = null;
        // If the builder cannot be created, the chain stops here with loading cleared and no
        // further request posted.
        try {
            builder = new AdLoader.Builder(context, adUnitId);
        } catch (Exception ex) {
            loading = false;
            return;
        }
        // One AdxNativeAd receives whichever format loads. It is also passed to withAdListener
        // below, so failures and opens reach the listener set here through AdxNativeAd's
        // AdListener overrides.
        final AdxNativeAd ad = new AdxNativeAd(context, type);
        ad.setLoadListener(new AdxLoadListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLeftApp() {
            }

            // An open is reported and forwarded to the provider's event listener as a click.
            // AdxNativeAd.onAdOpened has already told its own callback before calling this.
            @Override
            public void onAdOpened() {
                AdEventReporter.reportAdOpened(context, type);
                if (eventListener != null)
                    eventListener.onAdClicked();
            }

            // A failure still advances the chain with its error code, so the remaining requests of
            // the same refresh are still made.
            @Override
            public void onAdFailed(int errorCode) {
                onLoadFinished(target, errorCode);
                timeoutHandler.removeMessages(MSG_CHANNEL_TIMEOUT);
                DxLogger.logDebug(TAG, "load Adx ad fail errorCode==" + errorCode);
                DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                if (config != null) {
                    config.onLoadError("adx", notifyErrors);
                    DxLogger.logDebug(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdClosed() {
            }
        });

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // A null ad is ignored without advancing the chain or clearing the timeout.
                if (nativeAppInstallAd == null)
                    return;
                synchronized (cachedAds) {
                    DxLogger.logDebug(TAG, "AdxCacheManager get NativeAppInstallAd");
                    // setAd also stamps the load time that isFresh measures from, and it runs
                    // before the ad becomes visible in the list.
                    ad.setAd(new NativeAdWrapper(nativeAppInstallAd));
                    cachedAds.add(ad);
                }
                // 200 is the success code; onLoadFinished treats any other value as a failure when
                // deciding readiness.
                onLoadFinished(target, 200);
                DxLogger.logDebug(TAG, "load Adx ad success");
                timeoutHandler.removeMessages(MSG_CHANNEL_TIMEOUT);
                DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                if (config != null) {
                    config.onLoadSuccess("adx", notifyErrors);
                    DxLogger.logDebug(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (nativeContentAd == null)
                    return;
                synchronized (cachedAds) {
                    DxLogger.logDebug(TAG, "AdxCacheManager get NativeContentAd");
                    ad.setAd(new NativeAdWrapper(nativeContentAd));
                    cachedAds.add(ad);
                }
                onLoadFinished(target, 200);
                DxLogger.logDebug(TAG, "load Adx ad success");
                timeoutHandler.removeMessages(MSG_CHANNEL_TIMEOUT);
                DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                if (config != null) {
                    config.onLoadSuccess("adx", notifyErrors);
                    DxLogger.logDebug(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(ad).withNativeAdOptions(optionsBuilder.build()).build();
        if (adLoader != null) {
            loading = true;
            Message timeoutMessage = timeoutHandler.obtainMessage();
            timeoutMessage.what = MSG_CHANNEL_TIMEOUT;
            // cacheTime doubles as the timeout delay. The message is removed in the success and
            // failure paths.
            timeoutHandler.sendMessageDelayed(timeoutMessage, cacheTime);
            DxLogger.logDebug(TAG, "AdxCacheManager start refresh ad!");
            // A configured content URL is added to the request only when it is non-empty.
            String contentUrl = AdSdkConfig.getInstance(context).getAdxContentUrl(type);
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            if (!TextUtils.isEmpty(contentUrl)) {
                adBuilder.setContentUrl(contentUrl);
            }
            adLoader.loadAd(adBuilder.build());
            // Taken after loadAd returns, so the reported duration starts when this call ends.
            lastRequestTime = SystemClock.elapsedRealtime();
        }


    }

    /**
     * Reports the result together with the time since the last loadAd. For target 2 it posts
     * MSG_REQUEST_AD with 1, so the next ad is requested. For target 1 the chain ends, loading is
     * cleared, and a non-200 code marks the provider ready.
     */
    private void onLoadFinished(int target, int errorCode) {
        BehaviorReporter.reportAdxEvent(context, type, errorCode, SystemClock.elapsedRealtime() - lastRequestTime);
        if (target > 1)
            workHandler.obtainMessage(MSG_REQUEST_AD, target - 1, 0).sendToTarget();
        else {
            loading = false;
            DxLogger.logDebug(TAG, "Refresh result: DONE for geeen count");

            if (errorCode != 200)
                ready = true;
        }
    }

    /**
     * Runs on the main looper, apart from the worker thread. It only notifies config of the
     * timeout and leaves the loading flag and the chain as they are.
     */
    Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANNEL_TIMEOUT:
                    DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadTimeout("adx", notifyErrors);
                        DxLogger.logDebug(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };

    /**
     * Negative values are ignored. Otherwise the capacity is replaced and cacheTime is reloaded,
     * which also changes the timeout delay of later requests.
     */
    @Override
    public void setPlacement(int placement) {
        if (placement >= 0) {
            capacity = placement;
            cacheTime = AdSdkConfig.getInstance(context).getCacheTime(type);
        }
    }

    @Override
    public void release() {
        // Clears under the list lock, so no add from a load callback interleaves with the clear.
        synchronized (cachedAds) {
            cachedAds.clear();
        }
    }
}
