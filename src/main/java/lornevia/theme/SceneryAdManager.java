/*
 * Lazily created singleton that fetches the ad list for the placement and keeps it per package in
 * memory. requestAd applies throttles in order: network availability; a protect window after a
 * successful fetch, skipped when nothing is stored or the last request failed; a one-hour lockout
 * after three failures; a two-minute spacing; and an in-flight flag. The listener then replaces
 * the map on success or counts a failure. getAd fills an empty map from the stored JSON. adCache
 * is guarded by its own monitor, the failure counter by lock, and the flags are volatile.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import com.dl.shell.common.download.AdData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景化广告单例，全局缓存场景的广告内容，并提供获得ad的接口
 */
public class SceneryAdManager {

    static final boolean logEnabled = Logger.isEnabled();

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile SceneryAdManager instance = null;
    private Context context;
    Map<String, AdData> adCache = new HashMap<String, AdData>();

    /**
     * Set only in onStart, but a later call is also held off by the two-minute stamp written right
     * after request().
     */
    volatile boolean requesting = false;
    volatile boolean requestFailed = false;
    private int requestCount = 0;
    private int maxRequestCount = 3;

    private Object lock = new Object();

    private SceneryAdManager() {
        context = SceneryContext.getContext();
    }

    public static SceneryAdManager getInstance() {
        if (instance == null) {
            synchronized (SceneryAdManager.class) {
                if (instance == null) {
                    instance = new SceneryAdManager();
                }
            }
        }
        return instance;
    }

    public void requestAd() {

        if (!NetworkUtil.isNetworkAvailable(context)) {
            logd("网络不可用，请求失败");
            return;
        }

        boolean noCache = TextUtils.isEmpty(SceneUtils.getAdCache(context));
        if (noCache) {
            logd("本地没有数据： 不检查保护时间，立即拉取，");
        } else {
            // After a failure the protect window is ignored, so a retry can happen within it.
            if (!requestFailed && !isCacheExpired()) {
                logd("保护时间：" + (SceneUtils.getProtectHours(context)) + " 小时内成功拉取过数据，不做拉取");
                return;
            }
        }

        if (getRequestCount() >= maxRequestCount) {
            // Measured from the time stored when the counter reached the maximum; once an hour has
            // passed, the counter resets and fetching resumes.
            if (System.currentTimeMillis() - SceneUtils.getErrorRequestTime(SceneryContext.getContext()) <= 60 * 60 * 1000) {
                logd("错误请求次数超过三次，并且在一个小时之内，不进行拉取");
                return;
            } else {
                logd("错误请求次数超过三次，但已经超过一个小时，可以进行拉取");
                resetRequestCount();
            }
        }

        long lastRequestTime = SceneUtils.getLastAdRequestTime(context);
        if (System.currentTimeMillis() - lastRequestTime < 120 * 1000) {
            logd("距离上次广告拉取没超过2分钟");
            return;
        }

        if (requesting) {
            logd("正在请求数据...");
            return;
        }

        AdRequester.getInstance(context).request(SceneryContext.getPlacementId(), 1,
                requestListener);
        // Stamped whether or not the request later succeeds, which is what enforces the two-minute
        // spacing.
        SceneUtils.setLastAdRequestTime(context, System.currentTimeMillis());
    }

    private AdListRequestListener requestListener = new AdListRequestListener() {

        @Override
        public void onStart() {
            requesting = true;
            logd("开始请求数据");
        }

        @Override
        public void onSuccess(int sid, AdListParser parser) {

            requesting = false;
            requestFailed = false;

            resetRequestCount();

            synchronized (adCache) {
                // Clearing before putAll removes packages absent from the new list.
                adCache.clear();
                adCache.putAll(parser.adMap);

                if (logEnabled) {
                    logd("请求成功: ");
                    for (String pkg : adCache.keySet()) {
                        logd("pkg " + pkg + ", data " + adCache.get(pkg));
                    }
                }
            }
        }

        @Override
        public void onFailure(int sid, String msg) {
            requesting = false;
            requestFailed = true;

            logd("请求失败， msg = " + msg);

            incrementRequestCount();
        }
    };

    private int getRequestCount() {
        int cnt;
        synchronized (lock) {
            cnt = requestCount;
        }
        return cnt;
    }

    final void incrementRequestCount() {
        synchronized (lock) {
            requestCount++;
            // Equality records the time once, at the third failure, which starts the one-hour
            // lockout.
            if (requestCount == maxRequestCount) {
                SceneUtils.setErrorRequestTime(SceneryContext.getContext(), System.currentTimeMillis());
                logd("记录了请求的时间--");
            }
        }
    }

    final void resetRequestCount() {
        synchronized (lock) {
            requestCount = 0;
        }
    }

    private boolean isCacheExpired() {
        long lastSucTime = SceneUtils.getLastSuccessTime(context);

        long now = System.currentTimeMillis();
        long diff = now - lastSucTime;

        long protectHours = SceneUtils.getProtectHours(context);
        // protectHours is a long, so the product is computed in long; for example, 4 hours is
        // 14,400,000 ms.
        return diff >= protectHours * 60 * 60 * 1000;
    }

    private void logd(String s) {
        if (logEnabled) {
            Logger.d("SceneryAdRequestManager", s);
        }
    }

    /**
     * 根据应用包名 获取广告内容
     */
    public AdData getAd(String pkg) {

        synchronized (adCache) {

            // An empty map, whether never filled or filled from an empty list, causes the stored
            // string to be reparsed on every call.
            if (adCache.size() == 0) {
                logd("场景化 读取缓存。。。。。");

                try {
                    String adStr = SceneUtils.getAdCache(context);
                    String channel = DeviceInfoProvider.getInstance(context).getChannel();

                    // The substring test is a cheap filter before full JSON parsing.
                    if (!TextUtils.isEmpty(adStr) && adStr.contains("list")) {
                        JSONObject json = new JSONObject(adStr);
                        AdListParser parser = new AdListParser(channel, json, "SceneryAdRequestManager");

                        adCache.putAll(parser.adMap);
                        logd("场景化 成功读取缓存。。。");
                    } else {
                        logd("场景化 读取缓存失败。。。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns null for a package with no ad, which canShow relies on to choose the
            // default-package check.
            return adCache.get(pkg);
        }


    }


    public boolean isRequestFailed() {
        return requestFailed;
    }
}
