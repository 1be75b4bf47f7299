package com.facebook.ads;

/**
 * Stand-in of the Audience Network's AdListener for this project. Not the real SDK.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
