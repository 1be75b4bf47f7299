package com.duapps.ad;

/**
 * Listener of a DuNativeAd. Every method does nothing unless overridden. The calls arrive on the
 * main thread.
 */
public abstract class DuAdListener {

    /** An ad was loaded; DuNativeAd.getDuAdData() returns it. */
    public void onAdLoaded(DuNativeAd ad) {
    }

    /** No ad: no network, no fill from any listed network, or the load timed out. */
    public void onError(DuNativeAd ad, AdError error) {
    }

    public void onClick(DuNativeAd ad) {
    }

    public void onAdDisplayed(DuNativeAd ad) {
    }

    public void onAdDismissed(DuNativeAd ad) {
    }
}
