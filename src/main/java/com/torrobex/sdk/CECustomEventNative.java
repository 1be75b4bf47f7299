package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** A native ad of another network, named by the server's config and created by reflection. */
public interface CECustomEventNative {
    void requestAd(Context context, CECustomEventNativeListener listener, CEAdSize adSize, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    void onDestroy();
}
