package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

/**
 * Stand-in of Google Mobile Ads' NativeAppInstallAd for this project. Not the real SDK.
 */
public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(JSONObject ad, AdListener listener) {
        super(ad, listener);
    }

    public NativeAd.Image getIcon() {
        return icon();
    }

    public Double getStarRating() {
        return ad.has("rating") ? ad.optDouble("rating") : null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
