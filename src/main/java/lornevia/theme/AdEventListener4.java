/*
 * Receives events for download items and holder slots: load, progress, playback, consumption,
 * failure and result, and decides whether to accept an ad.
 */
package lornevia.theme;

public interface AdEventListener4 {
    void onAdLoaded(AssetDownloadItem ad);
    void onAdProgress(AssetDownloadItem ad, int status, long refId);
    void onAdPlayed(AssetDownloadItem ad, long refId);
    void onHolderConsumed(AdHolder slot);
    void onRequestFailedWithReason(AdHolder slot, String reason);
    void onAdResult(AdData2 ad, boolean success, String reason);
    boolean shouldAcceptAd(AdData2 candidate, AssetDownloadItem current);
}
