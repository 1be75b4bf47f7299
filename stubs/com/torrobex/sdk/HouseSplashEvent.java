package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in of another ad network's full-screen adapter, which an app ships for the video-ad SDK
 * (the server's ad config names it by class): it loads at once; shown, it reports being shown and
 * its impression.
 */
public class HouseSplashEvent implements CECustomEventInterstitial {
    private CECustomEventInterstitialListener listener;

    @Override
    public void requestAd(Context context, CECustomEventInterstitialListener listener, Map<String, Object> localExtras,
            Map<String, Object> serverExtras) {
        this.listener = listener;
        listener.onAdLoaded(new JSONObject());
    }

    @Override
    public void show() {
        listener.onAdShown();
        listener.onAdImpression();
    }

    @Override
    public void onDestroy() {
    }
}
