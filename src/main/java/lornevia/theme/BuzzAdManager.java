/*
 * Loads trending text views through a TrendingPresenter and serves them as a single TrendingAd.
 * load() starts a request only when no load is running and no fresh ad is cached. requestAd posts
 * a timeout message on the main looper and starts the presenter. The presenter callback replaces
 * the cached list or records an error, cancels the timeout, notifies config and reports the
 * elapsed time. getAd takes the first fresh ad, destroys stale ones, and may trigger a reload.
 * adList is shared between the callback and the getters, and every access synchronizes on it.
 */
package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import lornevia.theme.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuzzAdManager extends AdProvider {
    static final String TAG = BuzzAdManager.class.getSimpleName();
    /**
     * elapsedRealtime when the last request started; finishRefresh subtracts it to report load
     * duration.
     */
    long requestTime;
    final List<TrendingAd> adList = new LinkedList<TrendingAd>();
    private String appId;
    /**
     * The position as a string, sent to the presenter as the type tag.
     */
    private String placementKey = "";
    private TrendingPresenter loader;
    /**
     * Number of items asked of the presenter on each request.
     */
    private int maxAdCount = 10;

    public BuzzAdManager(Context context, int position, long expireMills) {
        super(context, position, expireMills);
        // Read from manifest meta-data; this may be null, see getSearchBuzzAppId.
        appId = getSearchBuzzAppId(this.context);
        placementKey = position + "";
    }

    private TrendingViewCallback channelCallback = new TrendingViewCallback() {
        @Override
        public void onViewsReady(ArrayList<TextView> textList) {
            DxLogger.logDebug(TAG, "onTrendingViewReady size --> " + textList.size());
            // The lock matches getAd, getMaxCount and release, which read or prune the same list.
            synchronized (adList) {
                // Clearing first means that after any success the list holds exactly one ad
                // wrapping all returned views.
                adList.clear();
                TrendingAd ad1 = new TrendingAd(context, type, textList);
                adList.add(ad1);
            }
            // Cancels the pending timeout so onLoadTimeout is not sent after a success.
            handler.removeMessages(LOAD_TIME_OUT);

            DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
            if (config != null) {
                config.onLoadSuccess("buzz", notifyErrors);
                DxLogger.logDebug(TAG, "mChannelCallBack: " + "loadAdSuccess" + " ...");
            }

            // Success is reported to BehaviorReporter with code 1.
            finishRefresh(1);
        }

        @Override
        public void onError(int errorCode, String message) {
            ready = true;
            handler.removeMessages(LOAD_TIME_OUT);

            DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
            if (config != null) {
                config.onLoadError("buzz", notifyErrors);
                DxLogger.logDebug(TAG, "mChannelCallBack: " + "loadAdError" + " ...");
            }

            finishRefresh(errorCode);
        }

        // Clears loading so the next load() can start a request, and reports the code together
        // with the time since requestTime.
        private void finishRefresh(int errorCode) {
            loading = false;

            BehaviorReporter.reportBzEvent(context, type, errorCode,
                    SystemClock.elapsedRealtime() - requestTime);
            DxLogger.logDebug(TAG, "Refresh result: code = " + errorCode);
        }

    };

    @Override
    public void load() {
        if (!loading) {
            int validAdCount = getMaxCount();
            // A fresh cached ad suppresses a new request; getMaxCount also drops stale entries
            // here.
            if (validAdCount > 0) {
                DxLogger.logDebug(TAG, "buzz validAdCount is" + validAdCount);
            } else {
                DxLogger.logDebug(TAG, " is refreshing ");
                // loading stays true until a presenter callback reaches finishRefresh; the timeout
                // message only notifies config.
                loading = true;
                failed = true;
                // A new presenter is created for each request; requestAd does nothing if this is
                // null.
                loader = new TrendingPresenter();
                requestAd(maxAdCount);
            }
        }

    }

    @Override
    public Object getAd() {
        TrendingAd trendingAd = null;
        synchronized (adList) {
            // Entries are removed from the head until a fresh one is found. Stale entries are
            // destroyed on the way. An empty list yields null.
            while (adList.size() > 0) {
                trendingAd = adList.remove(0);
                if (trendingAd != null) {
                    if (trendingAd.isFresh()) {
                        break;
                    } else {
                        trendingAd.destroy();
                        trendingAd = null;
                    }
                }
            }
        }

        // Logs OK or FAIL depending on whether a fresh ad was found.
        BehaviorReporter.reportBzGroup(context, trendingAd == null ? "FAIL" : "OK", type);
        // 这里显示完就开始加载新广告
        if (AdSdkConfig.getInstance(context).isBuzzAutoReload()) {
            // load() itself returns early if a fresh ad remains or a load is in progress.
            load();
        }
        return trendingAd;
    }

    @Override
    public int getMaxCount() {
        int size = 0;
        synchronized (adList) {
            // Prunes null and stale entries as a side effect. Since each success stores one ad,
            // the result is 0 or 1.
            Iterator<TrendingAd> it = adList.iterator();
            while (it.hasNext()) {
                TrendingAd ad = it.next();
                if (ad == null || !ad.isFresh()) {
                    it.remove();
                } else {
                    size++;
                }
            }
        }
        return size;
    }

    @Override
    public int getCount() {
        // Always reports one, regardless of what is cached.
        return 1;
    }

    @Override
    public void setPlacement(int type) {

    }

    @Override
    public void release() {
        synchronized (adList) {
            adList.clear();
        }
    }

    static final int LOAD_TIME_OUT = 3;
    /**
     * Bound to the main looper, so the timeout notification runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TIME_OUT:
                    DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadTimeout("buzz", notifyErrors);
                        DxLogger.logDebug(TAG, "mChannelCallBack: " + "loadAdTimeout" + " ...");
                    }
                    break;
            }
        }
    };

    /**
     * Returns null when the package has no meta-data, the key is absent, or the package lookup
     * fails.
     */
    public static String getSearchBuzzAppId(Context context) {
        String appid = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).
                            metaData;
            if (metaData != null) {
                appid = metaData.getString("search_buzz_appid");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appid;
    }

    private void requestAd(int adCount) {
        if (loader == null) {
            return;
        }

        // report a timeout if the views are not ready in time
        Message msg = handler.obtainMessage();
        msg.what = LOAD_TIME_OUT;
        // The timeout delay is cacheTime. Any message still queued after the views arrive or an
        // error is reported is removed in the presenter callback.
        handler.sendMessageDelayed(msg, cacheTime);
        TrendingSettingsBuilder builder = new TrendingSettingsBuilder(appId, "default");
        builder.setCount(adCount);
        // The same dimension is used for width and height, giving square icons.
        int size = context.getResources().getDimensionPixelOffset(R.dimen.yahoo_search_buzz_icon_size);
        builder.setSize(size, size);
        builder.setTypeTag(placementKey);
        // Recorded just before the presenter starts, so the reported duration covers only the
        // presenter's work.
        requestTime = SystemClock.elapsedRealtime();
        loader.load(context, channelCallback, builder.build());
    }


}
