package com.torrobex.sdk;

/**
 * What a custom event tells the SDK after it loaded: failures, clicks, impressions and playback.
 */
public interface CECustomEventListener {
    void onAdFailed(CustomEventError error);

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onAdStart();

    void onAdEnd();

    void onAdProgress(long currentProgress, long maxProgress);
}
