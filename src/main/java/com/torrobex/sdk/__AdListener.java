package com.torrobex.sdk;

/**
 * Listener of a display, in-stream or native ad: load result, impression, click and video
 * playback.
 */
public interface __AdListener {
    void onAdLoaded();

    void onError(AdError error);

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onVideoStart();

    void onVideoEnd();

    void onVideoProgress(int elapsed, int total);

    /** The user skipped (dismissed) an in-stream ad. */
    default void onAdDismiss() {
    }
}
