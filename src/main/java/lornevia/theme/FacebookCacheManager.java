package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps up to cacheSize Facebook native ads of the sid's placement ids ("fbids"), loaded in
 * batches on the main thread; each load's outcome goes to config and to the behaviour stats.
 */
public class FacebookCacheManager extends AdProvider<NativeAdData> {
    private static final String TAG = FacebookCacheManager.class.getSimpleName();

    final String network;
    private final int adType;
    private int cacheSize;
    private int idIndex;
    private int pending;
    private boolean anyLoaded;
    private final List<FbNativeAd> queue = Collections.synchronizedList(new LinkedList<FbNativeAd>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (config != null) {
                config.onLoadTimeout(network, notifyErrors);
            }
        }
    };

    public FacebookCacheManager(Context context, int sid, long cacheTime, int cacheSize) {
        this(context, sid, cacheTime, cacheSize, "facebook", 2);
    }

    FacebookCacheManager(Context context, int sid, long cacheTime, int cacheSize, String network, int adType) {
        super(context, sid, cacheTime);
        this.cacheSize = cacheSize;
        this.network = network;
        this.adType = adType;
    }

    /** The placement ids of this network for the sid. */
    List<String> placementIds() {
        return AdConfigManager.getInstance(context).getFacebookIds(type);
    }

    @Override
    public void load() {
        if (loading || !NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        int needed = cacheSize - getMaxCount();
        if (needed <= 0) {
            return;
        }
        List<String> ids = placementIds();
        if (ids.isEmpty()) {
            DxLogger.logDebug(TAG, network + " has no placement id, sid " + type);
            if (config != null) {
                config.onLoadError(network, notifyErrors);
            }
            return;
        }
        loading = true;
        anyLoaded = false;
        pending = needed;
        handler.postDelayed(timeout, cacheTime);
        for (int i = 0; i < needed; i++) {
            request(ids.get(idIndex++ % ids.size()));
        }
    }

    private void request(String placementId) {
        final long start = SystemClock.elapsedRealtime();
        final NativeAd nativeAd = new NativeAd(context, placementId);
        final FbNativeAd wrapper = new FbNativeAd(nativeAd);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                wrapper.loadTime = System.currentTimeMillis();
                queue.add(wrapper);
                reportEvent(200, SystemClock.elapsedRealtime() - start);
                finished(true);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                reportEvent(error.getErrorCode(), SystemClock.elapsedRealtime() - start);
                finished(false);
            }

            @Override
            public void onAdClicked(Ad ad) {
                wrapper.clicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                wrapper.shown();
            }
        });
        nativeAd.loadAd();
    }

    private void reportEvent(int code, long tsi) {
        if ("facebook1".equals(network)) {
            BehaviorReporter.reportFb1Event(context, code, tsi, type);
        } else {
            BehaviorReporter.reportFbEvent(context, code, tsi, type);
        }
    }

    /** Ends the batch after its last answer; config hears of the first success or of total failure. */
    private void finished(boolean ok) {
        if (ok && !anyLoaded) {
            anyLoaded = true;
            handler.removeCallbacks(timeout);
            if (config != null) {
                config.onLoadSuccess(network, notifyErrors);
            }
        }
        if (--pending <= 0) {
            loading = false;
            if (!anyLoaded) {
                handler.removeCallbacks(timeout);
                if (config != null) {
                    config.onLoadError(network, notifyErrors);
                }
            }
        }
    }

    @Override
    public Object getAd() {
        FbNativeAd ad = null;
        synchronized (queue) {
            while (!queue.isEmpty() && ad == null) {
                FbNativeAd next = queue.remove(0);
                if (next.isValid()) {
                    ad = next;
                } else {
                    next.destroy();
                }
            }
        }
        if ("facebook1".equals(network)) {
            BehaviorReporter.reportFb1Group(context, ad == null ? "FAIL" : "OK", type);
        } else {
            BehaviorReporter.reportFbGroup(context, ad == null ? "FAIL" : "OK", type);
        }
        if (ad != null) {
            ad.setEventListener(eventListener);
        }
        if (AdSdkConfig.getInstance(context).isAutoRefresh()) {
            load();
        }
        return ad;
    }

    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public int getMaxCount() {
        int count = 0;
        synchronized (queue) {
            for (Iterator<FbNativeAd> it = queue.iterator(); it.hasNext(); ) {
                FbNativeAd next = it.next();
                if (next.isValid()) {
                    count++;
                } else {
                    it.remove();
                    next.destroy();
                }
            }
        }
        return count;
    }

    @Override
    public void setPlacement(int size) {
        cacheSize = size;
    }

    @Override
    public void release() {
        handler.removeCallbacks(timeout);
        synchronized (queue) {
            for (FbNativeAd ad : queue) {
                ad.destroy();
            }
            queue.clear();
        }
    }

    /** One loaded Facebook native ad as NativeAdData; valid for an hour. */
    class FbNativeAd implements NativeAdData {
        private final NativeAd nativeAd;
        private AdEventListener2 listener;
        long loadTime;

        FbNativeAd(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        boolean isValid() {
            long age = System.currentTimeMillis() - loadTime;
            return age >= 0 && age < 3600000L;
        }

        void clicked() {
            if (listener != null) {
                listener.onAdClicked();
            }
            AdEventReporter.reportAdClick(context, type, 0);
        }

        void shown() {
            if (listener != null) {
                listener.onAdDisplayed();
            }
            AdEventReporter.reportAdShow(context, type, network, 0);
        }

        @Override
        public String getTitle() {
            return nativeAd.getAdTitle();
        }

        @Override
        public String getBody() {
            return nativeAd.getAdBody();
        }

        @Override
        public String getCallToAction() {
            return nativeAd.getAdCallToAction();
        }

        @Override
        public String getIconUrl() {
            return nativeAd.getAdIconUrl();
        }

        @Override
        public String getCoverImageUrl() {
            return nativeAd.getAdCoverImageUrl();
        }

        @Override
        public float getStarRating() {
            return 4.5f;
        }

        @Override
        public String getAdChoicesLink() {
            return nativeAd.getAdChoicesLinkUrl();
        }

        @Override
        public View getAdChoicesView() {
            return null;
        }

        @Override
        public Object getRawAd() {
            return nativeAd;
        }

        @Override
        public String getNetworkName() {
            return network;
        }

        @Override
        public String getPlatformName() {
            return network;
        }

        @Override
        public int getPosition() {
            return type;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public int getAdType() {
            return adType;
        }

        @Override
        public void registerView(View view) {
            nativeAd.registerViewForInteraction(view);
        }

        @Override
        public void registerViewWithChildren(View view, List<View> clickViews) {
            if (clickViews == null) {
                nativeAd.registerViewForInteraction(view);
            } else {
                nativeAd.registerViewForInteraction(view, clickViews);
            }
        }

        @Override
        public void unregisterView() {
            nativeAd.unregisterView();
        }

        @Override
        public void destroy() {
            nativeAd.destroy();
        }

        @Override
        public void setEventListener(AdEventListener2 listener) {
            this.listener = listener;
        }
    }
}
