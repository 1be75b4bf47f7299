/*
 * Keeps a cache of AdData entries for one placement and fills it through AdLoader3. load works out
 * the shortfall against cacheSize, schedules a timeout message and asks for that many entries.
 * loadCallback filters the result and appends it to cacheList. pollAd takes the first usable
 * entry, wraps it in a NativeAdView and can trigger another load. The outcome of each load reaches
 * config as success, error or timeout.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaboolaCacheManager extends AdProvider {
    static final String TAG = TaboolaCacheManager.class.getSimpleName();
    /**
     * Target number of usable entries. setPlacement can change it, and getCount returns it.
     */
    private int cacheSize;
    /**
     * Every compound access below locks on this list, because its own lock covers only single
     * calls.
     */
    final List<AdData> cacheList = Collections.synchronizedList(new LinkedList());
    /**
     * Runs on the main looper, so the timeout callback to config is delivered on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // loading did not finish within the cache timeout
                case 3:
                    DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: " + TaboolaCacheManager.this.config);
                    if (TaboolaCacheManager.this.config != null) {
                        TaboolaCacheManager.this.config.onLoadTimeout("taboola", TaboolaCacheManager.this.notifyErrors);
                        DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: loadAdTimeout ...");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    AdLoadCallback<AdModel> loadCallback = new AdLoadCallback<AdModel>() {
        @Override // lornevia.theme.AdLoadCallback
        public void onStart() {
            DxLogger.logInfo(TaboolaCacheManager.TAG, "start load cache data--");
            TaboolaCacheManager.this.loading = true;
            TaboolaCacheManager.this.failed = true;
        }

        @Override // lornevia.theme.AdLoadCallback
        public void onSuccess(int adCode, AdModel adModel) {
            TaboolaCacheManager.this.loading = false;
            if (adCode != 200 || adModel == null) {
                DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: " + TaboolaCacheManager.this.config);
                if (TaboolaCacheManager.this.config != null) {
                    TaboolaCacheManager.this.config.onLoadError("taboola", TaboolaCacheManager.this.notifyErrors);
                    DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: loadAdError ...");
                    return;
                }
                return;
            }
            // Blocked entries are dropped first, then AdDispatcher.removeInvalid filters the
            // remainder against the context.
            List<AdData> allowedResultData = TaboolaCacheManager.this.filterAllowed(adModel.h);
            List<AdData> list = AdDispatcher.removeInvalid(TaboolaCacheManager.this.context, allowedResultData);
            synchronized (TaboolaCacheManager.this.cacheList) {
                // Checked and appended under the cache lock, so getMaxCount and pollAd never see a
                // partial append.
                if (list.size() <= 0) {
                    BehaviorReporter.reportTbNative(TaboolaCacheManager.this.context, TaboolaCacheManager.this.type);
                    DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: " + TaboolaCacheManager.this.config);
                    if (TaboolaCacheManager.this.config != null) {
                        TaboolaCacheManager.this.config.onLoadError("taboola", TaboolaCacheManager.this.notifyErrors);
                        DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: loadAdError ...");
                        return;
                    }
                    return;
                }
                TaboolaCacheManager.this.cacheList.addAll(list);
                DxLogger.logInfo(TaboolaCacheManager.TAG, "store data into cache list -- list.size = " + TaboolaCacheManager.this.cacheList.size());
            }
            // Cancels the pending timeout so config does not also receive onLoadTimeout after this
            // success.
            TaboolaCacheManager.this.handler.removeMessages(3);
            DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: " + TaboolaCacheManager.this.config);
            if (TaboolaCacheManager.this.config != null) {
                TaboolaCacheManager.this.config.onLoadSuccess("taboola", TaboolaCacheManager.this.notifyErrors);
                DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: loadAdSuccess ...");
            }
        }

        @Override // lornevia.theme.AdLoadCallback
        public void onFail(int loadCode, String errorMsg) {
            // Marks the manager ready and no longer loading, so a later load call may start a new
            // request.
            DxLogger.logInfo(TaboolaCacheManager.TAG, "fail to get cache -" + errorMsg);
            TaboolaCacheManager.this.ready = true;
            TaboolaCacheManager.this.loading = false;
            DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: " + TaboolaCacheManager.this.config);
            if (TaboolaCacheManager.this.config != null) {
                TaboolaCacheManager.this.config.onLoadError("taboola", TaboolaCacheManager.this.notifyErrors);
                DxLogger.logDebug(TaboolaCacheManager.TAG, "mChannelCallBack: loadAdError ...");
            }
        }
    };

    @Override // lornevia.theme.AdProvider
    public Object getAd() {
        return pollAd();
    }

    public TaboolaCacheManager(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime);
        this.cacheSize = cacheSize;
    }

    /**
     * Drops entries from the head until one is non-null and passes a(). Every discarded entry is
     * lost from the cache.
     */
    public NativeAdData pollAd() {
        AdData adData = null;
        synchronized (this.cacheList) {
            while (true) {
                if (this.cacheList.size() <= 0) {
                    break;
                }
                adData = this.cacheList.remove(0);
                if (adData != null && adData.a()) {
                    break;
                }
                adData = null;
            }
        }
        DxLogger.logDebug(TAG, "TaboolaCacheManager poll title-> " + (adData != null ? adData.b : "null"));
        // load runs after the removal, so the shortfall it computes already counts the entry just
        // taken.
        if (AdSdkConfig.getInstance(this.context).isRefreshEnabled()) {
            load();
        }
        // Reports "OK" or "FAIL" for this placement, type, whether or not an entry was found.
        BehaviorReporter.reportTbGroup(this.context, adData == null ? "FAIL" : "OK", this.type);
        if (adData == null) {
            return null;
        }
        // The returned view carries the manager's eventListener.
        return new NativeAdView(this.context, adData, this.eventListener);
    }

    @Override // lornevia.theme.AdProvider
    public void load() {
        // Without a network there is no request and no timeout message.
        if (!NetworkUtils2.isNetworkAvailable(this.context)) {
            DxLogger.logDebug(TAG, "no net");
            return;
        }
        int maxCount = getMaxCount();
        // Example: with cacheSize 5 and 2 usable entries, 3 are requested. At 5 or more usable
        // entries nothing is requested.
        if (this.cacheSize - maxCount <= 0) {
            DxLogger.logDebug(TAG, "TaboolaCacheManager no need refresh");
        } else if (!this.loading) {
            // The timeout fires after cacheTime ms unless onSuccess removes it first.
            Message message = this.handler.obtainMessage();
            message.what = 3;
            this.handler.sendMessageDelayed(message, this.cacheTime);
            // type is passed as the placement id, and the last argument is the number of missing
            // entries.
            AdLoader3.getInstance(this.context).load(Integer.valueOf(this.type).intValue(), 1, this.loadCallback, this.cacheSize - maxCount);
        } else {
            DxLogger.logDebug(TAG, "TaboolaCacheManager is refreshing!");
        }
    }

    @Override // lornevia.theme.AdProvider
    public int getMaxCount() {
        int i = 0;
        synchronized (this.cacheList) {
            Iterator<AdData> iterator = this.cacheList.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                AdData adData = iterator.next();
                if (adData != null && adData.a()) {
                    String id = adData.c;
                    if (NetworkUtils2.isBlocked(this.context, id)) {
                        iterator.remove();
                    } else {
                        i++;
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return i;
    }

    /**
     * Keeps entries whose c value NetworkUtils2.isBlocked does not report. The input list is left
     * unchanged.
     */
    private List<AdData> filterAllowed(List<AdData> rawData) {
        List<AdData> allowed = new ArrayList();
        for (AdData data : rawData) {
            if (!NetworkUtils2.isBlocked(this.context, data.c)) {
                allowed.add(data);
            }
        }
        return allowed;
    }

    @Override // lornevia.theme.AdProvider
    public void release() {
        synchronized (this.cacheList) {
            this.cacheList.clear();
        }
    }

    @Override // lornevia.theme.AdProvider
    public void setPlacement(int adPlacement) {
        // Negative values are ignored. Otherwise cacheTime is also reloaded from AdSdkConfig for
        // this type.
        if (adPlacement >= 0) {
            this.cacheSize = adPlacement;
            this.cacheTime = AdSdkConfig.getInstance(this.context).getCacheTime(this.type);
        }
    }

    @Override // lornevia.theme.AdProvider
    public int getCount() {
        return this.cacheSize;
    }
}
