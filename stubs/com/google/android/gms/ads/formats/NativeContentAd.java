package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

/**
 * Stand-in of Google Mobile Ads' NativeContentAd for this project. Not the real SDK.
 */
public class NativeContentAd extends NativeAd {

    public NativeContentAd(JSONObject ad, AdListener listener) {
        super(ad, listener);
    }

    public NativeAd.Image getLogo() {
        return icon();
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
