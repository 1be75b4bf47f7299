package com.google.android.gms.ads;

/**
 * Stand-in of Google Mobile Ads' AdListener for this project: every event does nothing unless
 * overridden. Not the real SDK.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
