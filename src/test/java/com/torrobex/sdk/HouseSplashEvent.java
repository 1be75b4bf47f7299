package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * A full-screen adapter as an app hands one to the SDK for another network (the server's config
 * names it by class): it loads at once; shown, it reports being shown and its impression.
 */
public class HouseSplashEvent implements CECustomEventInterstitial {
    public static boolean shown;

    private CECustomEventInterstitialListener listener;

    @Override
    public void requestAd(Context context, CECustomEventInterstitialListener listener, Map<String, Object> localExtras,
            Map<String, Object> serverExtras) {
        this.listener = listener;
        listener.onAdLoaded(new JSONObject());
    }

    @Override
    public void show() {
        shown = true;
        listener.onAdShown();
        listener.onAdImpression();
    }

    @Override
    public void onDestroy() {
    }
}
