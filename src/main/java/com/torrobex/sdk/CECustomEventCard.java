package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/**
 * A card ad of another network that the SDK runs; the server's config names the implementing
 * class, which the SDK creates by reflection.
 */
public interface CECustomEventCard {
    void requestAd(Context context, CECustomEventCardListener listener, CEAdSize adSize, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    void onDestroy();
}
