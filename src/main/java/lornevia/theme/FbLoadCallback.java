/*
 * Completes each load request of FbInterstitialCache. A successful wrapper is queued and counts
 * toward the batch; a failure notifies the channel config and counts too. Under the cache lock,
 * the request whose increment makes finishedRequests equal pendingRequests ends the batch,
 * clearing loading and both counters so that load can start a new one.
 */
package lornevia.theme;

import java.util.concurrent.locks.Lock;

class FbLoadCallback implements AdLoadCallback<FbInterstitialWrapper> {

    final FbInterstitialCache cache;

    FbLoadCallback(FbInterstitialCache cache) {
        this.cache = cache;
    }

    @Override
    public void onStart() {
        DxLogger.logDebug(FbInterstitialCache.TAG, "onStart");
    }

    @Override
    public void onSuccess(int response, FbInterstitialWrapper result) {
        FbInterstitialWrapper ad = result;
        // A null result is only logged: it is neither queued nor counted as finished.
        if (ad == null) {
            DxLogger.logDebug(FbInterstitialCache.TAG, "onSuccess status: " + response + ", FBInterstitialWrapper is null!");
        } else {
            DxLogger.logDebug(FbInterstitialCache.TAG, "onSuccess status: " + response + ", FBInterstitialWrapper: " + ad);
            cache.adQueue.push(ad);
            // ready is set false after a success and true after a failure.
            cache.ready = false;
            Lock lock = cache.lock;
            try {
                lock.lock();
                // Example: with pendingRequests 2, the first completion brings the count to 1 and
                // nothing changes; the second brings it to 2 and resets the batch.
                if (cache.finishedRequests.incrementAndGet() == cache.pendingRequests) {
                    cache.loading = false;
                    cache.pendingRequests = 0;
                    cache.finishedRequests.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void onFail(int response, String msg) {
        DxLogger.logInfo(FbInterstitialCache.TAG, "onFail status:" + response + ", msg: " + msg);
        cache.ready = true;

        if (cache.config != null) {
            cache.config.onLoadError("fbis", cache.notifyErrors);
            DxLogger.logDebug(FbInterstitialCache.TAG, "mChannelCallBack: loadAdError ...");
        }

        Lock lock = cache.lock;
        try {
            lock.lock();
            if (cache.finishedRequests.incrementAndGet() == cache.pendingRequests) {
                cache.loading = false;
                cache.pendingRequests = 0;
                cache.finishedRequests.set(0);
            }
        } finally {
            lock.unlock();
        }
    }
}
