package lornevia.theme;

import android.content.Context;

/**
 * The cache of the "i2wb" network, banners of the I2W display API. AdCacheFactory builds it only
 * when that API is part of the app; this build has none, so a load ends with an error at once
 * and the cache stays empty.
 */
public class BannerCache extends AdProvider<NativeAdData> {
    private int cacheSize;

    public BannerCache(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime);
        this.cacheSize = cacheSize;
    }

    @Override
    public void load() {
        BehaviorReporter.reportI2wbEvent(context, type, 2001, 0);
        if (config != null) {
            config.onLoadError("i2wb", notifyErrors);
        }
    }

    @Override
    public Object getAd() {
        BehaviorReporter.reportI2wbGroup(context, "FAIL", type);
        return null;
    }

    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public int getMaxCount() {
        return 0;
    }

    @Override
    public void setPlacement(int size) {
        cacheSize = size;
    }

    @Override
    public void release() {
    }
}
