package lornevia.theme;

import android.content.Context;

/**
 * The cache of the "avoc" network, Avocarrot native ads. The Avocarrot native-ad class that
 * would load them is not part of this app, so a load ends with an error at once and the cache
 * stays empty.
 */
public class AvocAdPool extends AdProvider<NativeAdData> {
    private int cacheSize;

    public AvocAdPool(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime);
        this.cacheSize = cacheSize;
    }

    @Override
    public void load() {
        BehaviorReporter.reportAvocEvent(context, type, 2001, 0);
        if (config != null) {
            config.onLoadError("avoc", notifyErrors);
        }
    }

    @Override
    public Object getAd() {
        BehaviorReporter.reportAvocGroup(context, "FAIL", type);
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
