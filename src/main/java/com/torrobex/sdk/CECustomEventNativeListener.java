package com.torrobex.sdk;

/** Listener of a native custom event: the loaded native ad. */
public interface CECustomEventNativeListener extends CECustomEventListener {
    void onAdLoaded(CEBaseNativeAd nativeAd);
}
