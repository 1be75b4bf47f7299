package com.facebook.ads;

/**
 * Stand-in of the Audience Network's InterstitialAdListener for this project. Not the real SDK.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
