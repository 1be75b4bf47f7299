/*
 * Receives the load events that AdmobCacheItem forwards, with the error code on failure.
 */
package lornevia.theme;

public interface AdmobLoadCallback {
    public void onAdLoaded();

    public void onAdOpened();
    public void onAdLeftApp();
    public void onAdClosed();
    public void onAdFailed(int errorCode);
}
