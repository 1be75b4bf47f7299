package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.IDuAdController;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad source of one sid: one cache per network that the strategy lists (AdCacheFactory), asked
 * in priority order. A load hands out the first loaded ad; it waits for a higher network while
 * that one is loading and within its wait time, gives up with no fill when every network failed,
 * and with a time-out when a network timed out and none is left loading, or after the summed wait
 * times. A timed-out network's late ad stays in its cache for the next load. Runs on the main
 * thread.
 */
public class PriorityAdController implements IDuAdController, ChannelCallback {
    private static final String TAG = PriorityAdController.class.getSimpleName();
    private static final int POLL_MS = 20;

    private final Context context;
    private final int sid;
    private final int cacheSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<String, AdProvider<NativeAdData>> caches = new ConcurrentHashMap<String, AdProvider<NativeAdData>>();
    /** Networks still loading in the current wait, and those that ended. */
    private final Map<String, Boolean> loadEnded = new ConcurrentHashMap<String, Boolean>();
    /** A network of the current wait timed out. */
    private volatile boolean timedOut;
    private String[] networks;
    private long totalWait;
    private long waitStart;
    /** The priority the caches were built for. */
    private String[] built;
    /** A load is waiting for its ad. */
    private boolean waiting;
    private AdEventListener2 listener;

    public PriorityAdController(Context context, int sid, int cacheSize) {
        this.context = context;
        this.sid = sid;
        this.cacheSize = cacheSize;
    }

    public void setListener(AdEventListener2 listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the caches for a changed priority, on the main thread (the strategy pull calls from
     * its own); a load waiting meanwhile starts again on the new caches.
     */
    @Override
    public void setPriority(final String[] priority) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PriorityAdController.this) {
                    if (Arrays.equals(priority, built)) {
                        return;
                    }
                    caches.clear();
                    build(priority);
                }
                if (waiting) {
                    load();
                }
            }
        });
    }

    /** The pulled priority of sid, else the host's default. */
    private synchronized String[] networks() {
        if (networks == null) {
            String pulled = AdSdkConfig.getInstance(context).getPriority(sid);
            build(pulled != null ? pulled.split("#") : AdConfigManager.getInstance(context).getDefaultPriority(sid));
        }
        return networks;
    }

    private void build(String[] priority) {
        built = priority;
        CacheResult result = AdCacheFactory.createCacheManagers(context, sid, cacheSize, priority, caches);
        networks = result == null ? new String[0] : result.getNetworks();
        totalWait = result == null ? 0 : result.getTotalWeight();
        for (AdProvider<NativeAdData> cache : caches.values()) {
            cache.config = this;
        }
        DxLogger.logDebug(TAG, "sid " + sid + " networks " + Arrays.toString(networks));
    }

    @Override
    public void fill() {
        for (String network : networks()) {
            AdProvider<NativeAdData> cache = caches.get(network);
            if (cache != null) {
                cache.load();
            }
        }
    }

    @Override
    public void load() {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            fail(AdError.NETWORK_ERROR);
            return;
        }
        handler.removeCallbacks(poll);
        loadEnded.clear();
        timedOut = false;
        for (String network : networks()) {
            AdProvider<NativeAdData> cache = caches.get(network);
            if (cache != null && cache.getMaxCount() <= 0) {
                loadEnded.put(network, false);
                cache.load();
            }
        }
        waitStart = SystemClock.elapsedRealtime();
        waiting = true;
        poll.run();
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            long waited = SystemClock.elapsedRealtime() - waitStart;
            NativeAdData ad = takeInOrder(waited, true);
            if (ad != null) {
                waiting = false;
                if (listener != null) {
                    listener.onAdDelivered(ad);
                }
            } else if (!loadEnded.containsValue(false)) {
                waiting = false;
                fail(timedOut ? AdError.TIME_OUT_ERROR : AdError.NO_FILL);
            } else if (waited > totalWait) {
                waiting = false;
                fail(AdError.TIME_OUT_ERROR);
            } else {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    /**
     * The first loaded ad in priority order. While waiting, a network that is still loading and
     * within its wait time (summed with the waits of those before it) holds back the lower ones.
     */
    private NativeAdData takeInOrder(long waited, boolean waiting) {
        long waitSum = 0;
        for (String network : networks()) {
            AdProvider<NativeAdData> cache = caches.get(network);
            if (cache == null) {
                continue;
            }
            if (cache.getMaxCount() > 0) {
                Object ad = cache.getAd();
                if (ad instanceof NativeAdData) {
                    return (NativeAdData) ad;
                }
            }
            waitSum += cache.cacheTime;
            if (waiting && Boolean.FALSE.equals(loadEnded.get(network)) && waited <= waitSum) {
                return null;
            }
        }
        return null;
    }

    private void fail(AdError error) {
        DxLogger.logDebug(TAG, "sid " + sid + " failed: " + error);
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    /** A loaded ad taken at once in priority order, or null. */
    public NativeAdData getCacheAd() {
        return takeInOrder(0, false);
    }

    /** How many valid ads the caches hold. */
    public int getTotal() {
        int total = 0;
        for (String network : networks()) {
            AdProvider<NativeAdData> cache = caches.get(network);
            total += cache == null ? 0 : cache.getMaxCount();
        }
        return total;
    }

    @Override
    public void clearCache() {
        for (AdProvider<NativeAdData> cache : caches.values()) {
            cache.release();
        }
    }

    @Override
    public void destroy() {
        waiting = false;
        handler.removeCallbacks(poll);
        clearCache();
    }

    @Override
    public void onLoadSuccess(String network, boolean notifyErrors) {
        loadEnded.put(network, true);
    }

    @Override
    public void onLoadError(String network, boolean notifyErrors) {
        loadEnded.put(network, true);
    }

    @Override
    public void onLoadTimeout(String network, boolean notifyErrors) {
        if (loadEnded.containsKey(network)) {
            timedOut = true;
        }
        loadEnded.put(network, true);
    }
}
