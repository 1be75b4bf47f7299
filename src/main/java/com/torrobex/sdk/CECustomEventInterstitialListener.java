package com.torrobex.sdk;

import org.json.JSONObject;

/** Listener of an interstitial custom event. */
public interface CECustomEventInterstitialListener extends CECustomEventListener {
    void onAdLoaded(JSONObject extras);

    void onAdShown();

    void onAdDismissed();
}
