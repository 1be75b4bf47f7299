package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** A rewarded video of another network, named by the server's config and created by reflection. */
public interface CECustomEventRewardedVideo {
    void requestAd(Context context, CECustomEventRewardedVideoListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    void show();

    void onDestroy();
}
