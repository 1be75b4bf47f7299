package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.DisplayAd;
import com.torrobex.sdk.__AdListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The cache of the "i2wb" network: display ads of the I2W video-ad SDK for the sid's placements
 * ("i2wbids"), up to cacheSize, loaded one at a time on the main thread; each load's outcome goes
 * to config and to the behaviour stats.
 */
public class BannerCache extends AdProvider<NativeAdData> {
    private int cacheSize;
    private int placementIndex;
    private final List<TorrobexNativeAd> ads = Collections.synchronizedList(new LinkedList<TorrobexNativeAd>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BannerCache(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime);
        this.cacheSize = cacheSize;
    }

    @Override
    public void load() {
        if (loading || !NetworkUtils2.isNetworkAvailable(context) || getMaxCount() >= cacheSize) {
            return;
        }
        List<String> placements = AdConfigManager.getInstance(context).getI2wbIds(type);
        if (placements.isEmpty()) {
            if (config != null) {
                config.onLoadError("i2wb", notifyErrors);
            }
            return;
        }
        loading = true;
        final long start = SystemClock.elapsedRealtime();
        final DisplayAd displayAd = new DisplayAd(context, placements.get(placementIndex++ % placements.size()));
        final TorrobexNativeAd ad = new TorrobexNativeAd(context, type, displayAd);
        displayAd.setAdListener(new __AdListener() {
            @Override
            public void onAdLoaded() {
                finished(true, 200, start);
                ads.add(ad);
            }

            @Override
            public void onError(AdError error) {
                finished(false, 2001, start);
            }

            @Override
            public void onAdClicked() {
                ad.reportClick();
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdMute() {
            }

            @Override
            public void onAdUnmute() {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoEnd() {
            }

            @Override
            public void onVideoProgress(int elapsed, int total) {
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayAd.loadAd(cacheTime);
            }
        });
    }

    private void finished(boolean ok, int code, long start) {
        loading = false;
        BehaviorReporter.reportI2wbEvent(context, type, code, SystemClock.elapsedRealtime() - start);
        if (config != null) {
            if (ok) {
                config.onLoadSuccess("i2wb", notifyErrors);
            } else {
                config.onLoadError("i2wb", notifyErrors);
            }
        }
    }

    @Override
    public Object getAd() {
        TorrobexNativeAd ad = null;
        synchronized (ads) {
            while (!ads.isEmpty() && ad == null) {
                TorrobexNativeAd next = ads.remove(0);
                if (next.isAvailable()) {
                    ad = next;
                } else {
                    next.destroy();
                }
            }
        }
        BehaviorReporter.reportI2wbGroup(context, ad == null ? "FAIL" : "OK", type);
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
        synchronized (ads) {
            for (Iterator<TorrobexNativeAd> it = ads.iterator(); it.hasNext(); ) {
                TorrobexNativeAd ad = it.next();
                if (ad.isAvailable()) {
                    count++;
                } else {
                    it.remove();
                    ad.destroy();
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
        synchronized (ads) {
            for (TorrobexNativeAd ad : ads) {
                ad.destroy();
            }
            ads.clear();
        }
    }
}
