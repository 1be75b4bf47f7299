package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Cache of the ads of one channel of the SDK's own ad server ("download" unless a subclass names
 * another). The download channel keeps whatever the server lists; the others keep up to their
 * cache size. Each load's outcome goes to config and to the behaviour stats.
 */
public class DownloadCacheManager extends AdProvider<NativeAdData> {
    private static final String TAG = DownloadCacheManager.class.getSimpleName();

    private final String channel;
    private final String statKey;
    private int cacheSize;
    private final List<AdData> cacheList = Collections.synchronizedList(new LinkedList<AdData>());
    /** The last load did not answer within cacheTime. */
    volatile boolean timedOut;
    private long loadStart;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (config != null) {
                config.onLoadTimeout(channel, notifyErrors);
            }
        }
    };

    public DownloadCacheManager(Context context, int sid, long cacheTime) {
        this(context, sid, cacheTime, "download", "dl", 0);
    }

    /**
     * @param statKey   the channel's key in the behaviour stats
     * @param cacheSize ads to keep; 0 keeps all the server lists
     */
    protected DownloadCacheManager(Context context, int sid, long cacheTime, String channel, String statKey, int cacheSize) {
        super(context, sid, cacheTime);
        this.channel = channel;
        this.statKey = statKey;
        this.cacheSize = cacheSize;
    }

    private final AdLoadCallback<AdModel> loadCallback = new AdLoadCallback<AdModel>() {
        @Override
        public void onStart() {
            loading = true;
            timedOut = false;
            loadStart = SystemClock.elapsedRealtime();
            if (cacheTime > 0) {
                handler.postDelayed(timeout, cacheTime);
            }
        }

        @Override
        public void onSuccess(int status, AdModel model) {
            handler.removeCallbacks(timeout);
            loading = false;
            List<AdData> ads = AdDispatcher.removeInvalid(context, model.h);
            reportEvent(status, model.h.isEmpty() ? "no ads" : null);
            if (ads.isEmpty()) {
                failed = true;
                BehaviorReporter.reportGroupInfo(context, statKey + "n", "0", type);
                if (config != null) {
                    config.onLoadError(channel, notifyErrors);
                }
                return;
            }
            failed = false;
            cacheList.addAll(ads);
            if (config != null) {
                config.onLoadSuccess(channel, notifyErrors);
            }
        }

        @Override
        public void onFail(int status, String message) {
            handler.removeCallbacks(timeout);
            loading = false;
            failed = true;
            reportEvent(status, message);
            if (config != null) {
                config.onLoadError(channel, notifyErrors);
            }
        }
    };

    private void reportEvent(int status, String logId) {
        long tsi = SystemClock.elapsedRealtime() - loadStart;
        if ("online".equals(channel)) {
            BehaviorReporter.reportOleEvent(context, type, status, tsi, logId);
        } else if ("inmobi".equals(channel)) {
            BehaviorReporter.reportImeEvent(context, type, status, tsi, logId);
        } else if ("cmbrand".equals(channel)) {
            BehaviorReporter.reportCmbEvent(context, type, status, tsi, logId);
        } else {
            BehaviorReporter.reportDlEvent(context, type, status, tsi, "dlh".equals(channel) ? "high" : null, logId);
        }
    }

    @Override
    public void load() {
        if (loading || !NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        int needed = cacheSize == 0 ? 0 : cacheSize - getMaxCount();
        if (cacheSize != 0 && needed <= 0) {
            return;
        }
        AdLoader3.getInstance(context).load(type, channel, needed, loadCallback);
    }

    /** Takes the oldest fresh ad, or null. */
    @Override
    public NativeAdData getAd() {
        AdData ad = null;
        synchronized (cacheList) {
            while (!cacheList.isEmpty() && ad == null) {
                AdData next = cacheList.remove(0);
                if (next.a() && !NetworkUtils2.isBlocked(context, next.c)) {
                    ad = next;
                }
            }
        }
        BehaviorReporter.reportGroupInfo(context, statKey + "gr", ad == null ? "FAIL" : "OK", type);
        if (AdSdkConfig.getInstance(context).isAutoRefresh() && getMaxCount() == 0) {
            load();
        }
        return ad == null ? null : new NativeAdView(context, ad, eventListener);
    }

    /** The cache size; for the download channel, which keeps all, the number of fresh ads. */
    @Override
    public int getCount() {
        return cacheSize == 0 ? getMaxCount() : cacheSize;
    }

    @Override
    public int getMaxCount() {
        int count = 0;
        synchronized (cacheList) {
            for (Iterator<AdData> it = cacheList.iterator(); it.hasNext(); ) {
                AdData ad = it.next();
                if (ad.a() && !NetworkUtils2.isBlocked(context, ad.c)) {
                    count++;
                } else {
                    it.remove();
                }
            }
        }
        return count;
    }

    @Override
    public void setPlacement(int size) {
        if (cacheSize != 0 && size > 0) {
            cacheSize = size;
        }
    }

    @Override
    public void release() {
        cacheList.clear();
    }

    public void destroy() {
        handler.removeCallbacks(timeout);
        release();
    }
}
