package com.torrobex.sdk;

/** App-wide listener of the clicks and impressions of every ad the SDK shows. */
public interface ADEventListener {
    void onAdClick(String adId, String clickData);

    void onAdImpression(String adId);
}
