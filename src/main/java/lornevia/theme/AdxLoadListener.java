/*
 * Events that AdxNativeAd forwards from its ad listener callbacks to whoever loads it.
 */
package lornevia.theme;

public interface AdxLoadListener {

    void onAdOpened();
    void onAdFailed(int i);
    void onAdLoaded();
    void onAdLeftApp();
    void onAdClosed();
}
