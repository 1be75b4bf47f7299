package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** An in-stream ad of another network, named by the server's config and created by reflection. */
public interface CECustomEventInStream {
    void requestAd(Context context, CECustomEventInStreamListener listener, CEAdSize adSize, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    void show();

    void onDestroy();
}
