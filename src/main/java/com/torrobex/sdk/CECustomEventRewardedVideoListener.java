package com.torrobex.sdk;

import org.json.JSONObject;

/** Listener of a rewarded-video custom event, with the reward the network grants. */
public interface CECustomEventRewardedVideoListener extends CECustomEventListener {
    void onAdLoaded(JSONObject extras);

    void onAdShown();

    void onAdDismissed();

    void onAdRewarded(String type, String name, int amount);
}
