/*
 * Runs the cache's load steps on the main looper. Message 3 is posted per request with a cacheTime
 * delay and tells the channel config that a load timed out, unless onAdLoaded removed it first.
 * Message 1029 marks the cache as loading and issues pendingRequests loads, choosing placement ids
 * round-robin from the configured data source.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.AdError;

import java.util.List;

class FbMessageHandler extends Handler {

    final FbInterstitialCache cache;

    FbMessageHandler(FbInterstitialCache cache, Looper looper) {
        super(looper);
        this.cache = cache;
    }

    @Override
    public void handleMessage(Message msg) {
        List<String> fbisIds;
        switch (msg.what) {
            case 3: // load timeout
                DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: " + cache.config);

                if (cache.config != null) {
                    cache.config.onLoadTimeout("fbis", cache.notifyErrors);
                    DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: loadAdTimeout ...");
                }
                break;
            case 1029: // start loading the pending ads
                cache.loading = true;
                for (int i = 0; i < cache.pendingRequests; i++) {
                    // The id list is fetched again on each pass, so a change in configuration
                    // applies mid-batch.
                    fbisIds = AdConfigManager.getInstance(cache.context).getDataSource(cache.type);
                    // With no ids it reports a failure for this request and moves on.
                    if (fbisIds == null || fbisIds.size() == 0) {// 未能获取数据
                        // 上报结果
                        cache.loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
                        continue;
                    }
                    DxLogger.logDebug(FbInterstitialCache.TAG, "开始拉取FBInterstitial广告数据 SID = " + cache.type);
                    // dataSourceIndex persists across batches. Example: with 3 ids and an index of
                    // 4, 4 % 3 = 1 picks the second id and the index becomes 5.
                    String fbisId = fbisIds.get(cache.dataSourceIndex++ % fbisIds.size());
                    DxLogger.logDebug(FbInterstitialCache.TAG, "FBInterstitial  DataSource FBInterstitialId = " + fbisId);
                    cache.loadInterstitial(fbisId);
                }
                break;
        }
    }
}
