package io.presage.interstitial;

/**
 * Stand-in of Presage's interstitial callback for this project. Not the real SDK.
 */
public interface PresageInterstitialCallback {
    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int code);
}
