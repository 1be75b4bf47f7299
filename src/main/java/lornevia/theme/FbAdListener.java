/*
 * Receives Facebook SDK callbacks for one interstitial load request and feeds them back into the
 * owning FbInterstitialCache. On load it wraps the ad, passes the wrapper to the cache's load
 * callback, reports status 200 with the elapsed time, cancels the pending timeout message and
 * tells the channel config. On error it reports the SDK error code and passes it to the same
 * callback. Display, click and dismiss events reach a wrapper only after a successful load has set
 * it.
 */
package lornevia.theme;

import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Each InterstitialAd the cache creates gets its own listener, which routes the ad's display,
 * click and dismiss events to the wrapper made when that ad loaded.
 */
class FbAdListener implements InterstitialAdListener {

    final FbInterstitialCache cache;
    /**
     * Stays null until onAdLoaded succeeds, so display, click or dismiss events before that are
     * only logged.
     */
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
        // Checks the cache's most recently created InterstitialAd, not the ad argument. If that
        // field is null, the load counts as failed: 2001 is reported and 3001 is passed to onFail.
        if (cache.interstitialAd == null) {
            DxLogger.logDebug(FbInterstitialCache.TAG, "拉取FBInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + cache.type);
            BehaviorReporter.reportFbisEvent(cache.context, cache.type, 2001, SystemClock.elapsedRealtime() - cache.loadStartTime);
            cache.loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
            return;
        }
        // The cast holds because loadInterstitial sets this listener only on an InterstitialAd.
        wrapper = new FbInterstitialWrapper(cache.context, cache.type, (InterstitialAd) ad);
        wrapper.setEventListener(cache.eventListener);
        cache.loadCallback.onSuccess(200, wrapper);
        DxLogger.logDebug(FbInterstitialCache.TAG, "拉取FBInterstitial广告数据成功!, mSID = " + cache.type);
        BehaviorReporter.reportFbisEvent(cache.context, cache.type, 200, SystemClock.elapsedRealtime() - cache.loadStartTime);
        // Drops queued what=3 timeout messages so the channel config hears a success and no
        // timeout. removeMessages removes every queued message of that kind on the handler.
        cache.handler.removeMessages(3);

        DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: " + cache.config);
        if (cache.config != null) {
            cache.config.onLoadSuccess("fbis", cache.notifyErrors);
            DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: loadAdSuccess ...");
        }
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError error) {
        DxLogger.logDebug(FbInterstitialCache.TAG, "拉取FBInterstitial广告数据失败!, mSID = " + cache.type + ",errorCode:" + error.getErrorCode() + ", PId = " + ad.getPlacementId());
        BehaviorReporter.reportFbisEvent(cache.context, cache.type, error.getErrorCode(), SystemClock.elapsedRealtime() - cache.loadStartTime);
        // onFail also counts this request as finished toward the batch in FbLoadCallback.
        cache.loadCallback.onFail(error.getErrorCode(), error.getErrorMessage());

        DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: " + cache.config);
    }
}
