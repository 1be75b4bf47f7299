package com.appnext.nativeads;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import standin.AdNetworks;

/**
 * Stand-in of Appnext's native ad for this project: loadAd asks the stand-in server for an ad of
 * the placement (loaded or error); a registered view counts the impression and its tap is the
 * click. Not the real SDK.
 */
public class NativeAd {
    private final String placementId;
    private Listener listener;
    private JSONObject ad;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public interface Listener {
        void onAdLoaded(NativeAd ad);

        void onAdClicked(NativeAd ad);

        void onImpression(NativeAd ad);

        void onError(NativeAd ad, String error);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.request("appnext", placementId, "native", new AdNetworks.Answer() {
            @Override
            public void onFill(JSONObject fill) {
                ad = fill;
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }

            @Override
            public void onNoFill(int code) {
                if (listener != null) listener.onError(NativeAd.this, "No Ads");
            }
        });
    }

    public String getAdTitle() {
        return ad == null ? null : ad.optString("headline", null);
    }

    public String getAdDescription() {
        return ad == null ? null : ad.optString("body", null);
    }

    public String getCTAText() {
        return ad == null ? null : ad.optString("cta", null);
    }

    public String getIconURL() {
        return ad == null ? null : ad.optString("icon", null);
    }

    public String getWideImageURL() {
        return ad == null ? null : ad.optString("image", null);
    }

    public void registerClickableView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(NativeAd.this);
            }
        });
        if (listener != null) listener.onImpression(this);
    }

    public void destroy() {
        ad = null;
    }
}
