package lornevia.theme;

import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;

/**
 * One listener is shared by every InterstitialAd the cache creates, and it routes display, click
 * and dismiss events to the wrapper from the latest load.
 */
class FbAdListener implements InterstitialAdListener {

    final FbInterstitialCache cache;
    private FbInterstitialWrapper wrapper;

    FbAdListener(FbInterstitialCache cache) {
        this.cache = cache;
        this.wrapper = null;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        DxLogger.logDebug(FbInterstitialCache.TAG, "onInterstitialDismissed");
        if (this.wrapper != null) {
            this.wrapper.onAdDismissed();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        DxLogger.logDebug(FbInterstitialCache.TAG, "onInterstitialDisplayed");
        if (this.wrapper != null) {
            this.wrapper.onAdDisplayed();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        DxLogger.logDebug(FbInterstitialCache.TAG, "onAdClicked");
        if (this.wrapper != null) {
            this.wrapper.onAdClicked();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        DxLogger.logDebug(FbInterstitialCache.TAG, "onLoggingImpression");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A null ad is reported with code 2001 and passed on as a failure, so the finished count
        // still advances.
        if (cache.interstitialAd == null) {
            DxLogger.logDebug(FbInterstitialCache.TAG, "拉取FBInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + cache.type);
            BehaviorReporter.reportFbisEvent(cache.context, cache.type, 2001, SystemClock.elapsedRealtime() - cache.loadStartTime);
            cache.loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
            return;
        }
        // Each load replaces the wrapper, so earlier wrappers stop receiving display, click and
        // dismiss events.
        wrapper = new FbInterstitialWrapper(cache.context, cache.type, cache.interstitialAd);
        wrapper.setEventListener(cache.eventListener);
        cache.loadCallback.onSuccess(200, wrapper);
        DxLogger.logDebug(FbInterstitialCache.TAG, "拉取FBInterstitial广告数据成功!, mSID = " + cache.type);
        BehaviorReporter.reportFbisEvent(cache.context, cache.type, 200, SystemClock.elapsedRealtime() - cache.loadStartTime);
        // Removes every pending timeout message, so no timeout is reported after this success.
        cache.handler.removeMessages(3);

        DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: " + cache.config);
        // The channel success report is sent only when a config is set.
        if (cache.config != null) {
            cache.config.onLoadSuccess("fbis", cache.notifyErrors);
            DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: loadAdSuccess ...");
        }
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError error) {
        DxLogger.logDebug(FbInterstitialCache.TAG, "拉取FBInterstitial广告数据失败!, mSID = " + cache.type + ",errorCode:" + error.getErrorCode() + ", PId = " + ad.getPlacementId());
        BehaviorReporter.reportFbisEvent(cache.context, cache.type, error.getErrorCode(), SystemClock.elapsedRealtime() - cache.loadStartTime);
        // Each SDK error counts as one finished request through onFail.
        cache.loadCallback.onFail(error.getErrorCode(), error.getErrorMessage());

        DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: " + cache.config);
    }
}
