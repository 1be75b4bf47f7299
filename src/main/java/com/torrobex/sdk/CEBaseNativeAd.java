package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

/** The ad a native custom event loaded: its texts, cover and icon, media view and extras. */
public abstract class CEBaseNativeAd {
    public abstract String getAdTitle();

    public abstract String getAdBody();

    public abstract String getAdCallToAction();

    public abstract CEImage getAdCover();

    public abstract CEImage getAdIcon();

    public abstract View getMediaView();

    public JSONObject getExtra() {
        return new JSONObject();
    }

    /** Lets the network count clicks on the view. */
    public void registerViewForInteraction(View view) {
    }

    public void unRegisterViewForInteraction() {
    }

    public void destroy() {
    }
}
