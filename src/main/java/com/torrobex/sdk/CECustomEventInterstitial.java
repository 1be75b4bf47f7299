package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** An interstitial of another network, named by the server's config and created by reflection. */
public interface CECustomEventInterstitial {
    void requestAd(Context context, CECustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    void show();

    void onDestroy();
}
