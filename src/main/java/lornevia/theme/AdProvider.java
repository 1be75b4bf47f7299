package lornevia.theme;

import android.content.Context;

/**
 * The cache of one ad network for one sid: loads up to its size in the background and hands out
 * loaded ads. The controller that owns it sets config (told of each load's outcome),
 * notifyErrors and eventListener (passed on to the ads).
 */
public abstract class AdProvider<T> {
    protected Context context;
    /** the sid */
    protected int type;
    /** how long one load may take, in ms */
    protected long cacheTime;
    protected volatile boolean loading;
    protected volatile boolean ready;
    protected volatile boolean failed;
    protected ChannelCallback config;
    protected boolean notifyErrors;
    protected AdEventListener2 eventListener;

    public AdProvider(Context context, int type, long cacheTime) {
        this.context = context;
        this.type = type;
        this.cacheTime = cacheTime;
    }

    /** Takes one loaded ad, or null. */
    public abstract Object getAd();

    /** Loads in the background up to the cache size. */
    public abstract void load();

    /** The cache size. */
    public abstract int getCount();

    /** How many valid ads are loaded. */
    public abstract int getMaxCount();

    /** Sets the cache size. */
    public abstract void setPlacement(int size);

    /** Drops the loaded ads. */
    public abstract void release();
}
