/*
 * Fetches the ad list for one sid and keeps the latest result in memory. requestData checks for a
 * non-zero sid, network availability, the protect time since the last successful pull and an
 * in-flight flag, then hands callback to CacheManager. The callback's onStart, onSuccess and
 * onFailure set the request flags, replace adList and keep a failure counter. On failure adList is
 * refilled from the cached response when one exists, and getAdList lazily loads from that cache or
 * from GridPrefs while the list is still empty. adList is the lock for list access, and countLock
 * guards requestCount.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import com.dl.shell.common.download.AdData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GridAdRequestManager {
    static final boolean DEBUG = Logger.isDebug();
    /**
     * Set in onStart and cleared in both outcome callbacks; requestData returns early while it is
     * true.
     */
    volatile boolean requesting = false;
    /**
     * True only after the latest request ended in onFailure; onSuccess clears it.
     */
    volatile boolean requestFailed = false;

    // sid
    int sid;

    // 请求次数
    private int requestCount = 0;
    /**
     * When requestCount reaches this value, the failure time is written to GridPrefs.
     */
    private int maxRequestCount = 3;
    Context context;

    // 同步锁
    private Object countLock = new Object();
    List<AdData> adList = new ArrayList<>();

    public GridAdRequestManager(int sid) {
        this.sid = sid;
        // The context comes from GridAdScheduler, not the caller; onFailure reads it again if it
        // is null.
        this.context = GridAdScheduler.getContext();
    }

    public void requestData() {
        if (sid == 0) {
            if (DEBUG) Logger.log("GridAdRequestManager", "sid=0,sid不合法，不进行数据请求");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (DEBUG) Logger.log("GridAdRequestManager", "sid " + sid + " 网络不可用，请求失败");
            // Both local refusals report -1 as the status code together with a short reason tag.
            GridStatsReporter.reportGridResult(-1, "g_r_f_n_n");
            return;
        }

        // Protect time runs from the last successful pull; onFailure sets that time to 0, so a
        // failed pull does not hold back the next attempt.
        if (!isProtectTimeExpired(context, sid)) {
            if (DEBUG) Logger.log("GridAdRequestManager", "sid " + sid + " protect time");
            GridStatsReporter.reportGridResult(-1, "g_r_f_p_t");
            return;
        }

        // Checked after the stats calls, so a request already in flight is skipped without any
        // report.
        if (requesting) {
            if (DEBUG) Logger.log("GridAdRequestManager", "sid " + sid + " 正在请求数据...");
            return;
        }

        // The client pull time is stored right after the hand-off, whatever the outcome; it is
        // separate from the success time that isProtectTimeExpired reads.
        CacheManager.getInstance(context).requestAds(sid, 1, callback);
        GridPrefs.setPullClientTime(context, sid, System.currentTimeMillis());
    }

    /**
     * One callback serves every request of this manager; it also sets
     * GridAdScheduler.gridLoadPending, a static flag shared with every other sid's manager.
     */
    private AdListRequestListener callback = new AdListRequestListener() {
        @Override
        public void onStart() {
            requesting = true;
            GridAdScheduler.gridLoadPending = true;
            if (DEBUG) Logger.log("GridAdRequestManager", "sid " + sid + " 开始请求数据");
        }

        @Override
        public void onSuccess(final int statusCode, final AdListParser parser) {
            requesting = false;
            GridAdScheduler.gridLoadPending = false;
            requestFailed = false;
            // Only a non-empty list counts: it resets the failure count and replaces adList
            // wholesale, while an empty or missing list leaves adList as it was and is reported
            // with the server status.
            if (parser != null && parser.ads != null && parser.ads.size() != 0) {
                resetRequestCount();
                synchronized (adList) {
                    adList.clear();
                    adList.addAll(parser.ads);
                }
                // Only for status 200 is each ad's per-package show count in GridPrefs reset to 0;
                // ads without pkgName are skipped.
                if (statusCode == 200) {
                    int size = adList.size();
                    for (int i = 0; i < size; i++) {
                        AdData adData = adList.get(i);
                        if (adList.get(i).pkgName != null) {
                            GridPrefs.setAlreadyShowCount(context, sid, adList.get(i).pkgName, 0);
                            if (DEBUG)
                                Logger.log("GridAdRequestManager", "sid:" + sid + " adData " + i + " (" + adData.pkgName + ")\n" + adData.toString());
                        }
                    }
                    if (Logger.isDebug()) Logger.log("SDKGrid", "云端数据发生改变。。。。");
                }
            } else {
                GridStatsReporter.reportGridResult(statusCode, "g_r_f_c_n"); //parse的时候没返回list
            }
        }

        @Override
        public void onFailure(int statusCode, String failureMsg) {
            try {
                if (context == null) {
                    context = GridAdScheduler.getContext();
                }

                // Same cache key as getAdList, so a failed fetch falls back to the last cached
                // response.
                String key = "key_ad_cache_pre" + sid;
                CacheEntry entry = CacheManager.getInstance(context).getCache(key);
                if (entry == null || entry.data == null) { // 从缓存读取失败
                    if (Logger.isDebug()) Logger.log("SDKGrid", "2云端数据拉取失败，读取缓存数据失败.....");
                } else {
                    String adId = DeviceInfoProvider.getInstance(context).getDeviceId();
                    // The contains("list") test is a cheap text check; a JSONException from new
                    // JSONObject jumps to the catch before adList is cleared.
                    if (!TextUtils.isEmpty(entry.data) && entry.data.contains("list")) {
                        JSONObject resp = null;
                        resp = new JSONObject(entry.data);
                        AdListParser parser = new AdListParser(adId, resp, "GridAdRequestManager");
                        synchronized (adList) {
                            adList.clear();
                            adList.addAll(parser.ads);
                        }
                        if (Logger.isDebug()) Logger.log("SDKGrid", "云端数据拉取失败，读取缓存数据成功.....");
                    } else {
                        if (Logger.isDebug()) Logger.log("SDKGrid", "1云端数据拉取失败，读取缓存数据失败.....");
                    }
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the cache fallback, including when it threw JSONException, so the flags,
            // report and counter still update.
            requesting = false;
            GridAdScheduler.gridLoadPending = false;
            requestFailed = true;
            if (DEBUG) Logger.log("GridAdRequestManager", "sid " + sid + "请求失败， msg = " + failureMsg);
            GridStatsReporter.reportGridResult(statusCode, failureMsg);
            // Zeroing the success time makes isProtectTimeExpired pass on the next requestData.
            GridPrefs.setPullSuccessTime(context, sid, 0L);  // 清除成功的时间
            incrementRequestCount();
        }
    };

    /**
     * Uses ==, so the failure time is written only when the third failure since the last reset
     * arrives. Example: two failures give count 2 and nothing written; the third gives 3 and
     * writes the time; a fourth gives 4 and writes nothing.
     */
    final void incrementRequestCount() {
        synchronized (countLock) {
            this.requestCount++;

            if (requestCount == maxRequestCount) {
                GridPrefs.setPullFailTime(context, sid, System.currentTimeMillis());
                if (DEBUG) Logger.log("GridAdRequestManager", "记录了请求的时间--");
            }
        }
    }

    final void resetRequestCount() {
        synchronized (countLock) {
            requestCount = 0;
        }
    }

    /**
     * Example: protectTime 6 gives 3600 * 1000 * 6 = 21,600,000 ms; a success two hours ago is a
     * gap of 7,200,000 ms, so this returns false and requestData stops. A stored success time of 0
     * makes the gap the full current time, which passes.
     */
    private boolean isProtectTimeExpired(Context context, int sid) {

        long lastPullTime = GridPrefs.getPullSuccessTime(context, sid);

        long systemCurrentTime = System.currentTimeMillis();

        int protectTime = GridConfigHelper.getProtectTime();

        if (Logger.isDebug())
            Logger.log("SDKGrid", "protect time :" + protectTime + "  hours");

        return (systemCurrentTime - lastPullTime) >= (3600 * 1000 * protectTime);
    }

    /**
     * Returns a new ArrayList copied under the adList lock, so callers can change it without
     * touching this manager. Only an empty adList is filled, first from the CacheManager entry for
     * this sid, otherwise from GridPrefs.getCloudAddata; a JSONException is swallowed and the copy
     * may be empty.
     */
    public List<AdData> getAdList() {
        synchronized (adList) {
            if (adList.size() == 0) {
                try {
                    if (Logger.isDebug())
                        Logger.log("SDKGrid", "getRecommendList size=0 读取缓存。。。。");
                    String key = "key_ad_cache_pre" + sid;
                    CacheEntry entry = CacheManager.getInstance(context).getCache(key);

                    String adId = DeviceInfoProvider.getInstance(context).getDeviceId();
                    if (entry == null || entry.data == null) {
                        // GridPrefs data is used when there is no cache entry, and also below when
                        // the entry's data is empty or lacks "list".
                        String resp = GridPrefs.getCloudAddata(context, sid);
                        if (!TextUtils.isEmpty(resp) && resp.contains("list")) {
                            JSONObject oResp = new JSONObject(resp);
                            AdListParser parser = new AdListParser(adId, oResp, "GridAdRequestManager");
                            adList.addAll(parser.ads);
                            if (Logger.isDebug())
                                Logger.log("SDKGrid", "兼容 v4.2之前 getRecommendList size=" + adList.size() + " 成功读取缓存");
                        }

                    } else {
                        if (!TextUtils.isEmpty(entry.data) && entry.data.contains("list")) {
                            JSONObject resp = new JSONObject(entry.data);
                            AdListParser parser = new AdListParser(adId, resp, "GridAdRequestManager");
                            adList.addAll(parser.ads);
                            if (Logger.isDebug())
                                Logger.log("SDKGrid", "getRecommendList size=" + adList.size() + " 成功读取缓存");
                        } else {
                            String resp = GridPrefs.getCloudAddata(context, sid);
                            if (!TextUtils.isEmpty(resp) && resp.contains("list")) {
                                JSONObject oResp = new JSONObject(resp);
                                AdListParser parser = new AdListParser(adId, oResp, "GridAdRequestManager");
                                adList.addAll(parser.ads);
                                if (Logger.isDebug())
                                    Logger.log("SDKGrid", "兼容 v4.2之前 getRecommendList size=" + adList.size() + " 成功读取缓存");
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            return new ArrayList<AdData>(adList);
        }
    }
}
