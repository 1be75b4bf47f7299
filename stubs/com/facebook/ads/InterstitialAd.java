package com.facebook.ads;

import android.content.Context;

import org.json.JSONObject;

import standin.AdNetworks;
import standin.AdScreen;

/**
 * Stand-in of the Audience Network's InterstitialAd for this project: loadAd asks the stand-in
 * server for an ad of the placement (loaded or no fill); show() opens it full screen and reports
 * displayed, impression, click and dismissed. Not the real SDK.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private JSONObject ad;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.request("facebook", placementId, "interstitial", new AdNetworks.Answer() {
            @Override
            public void onFill(JSONObject fill) {
                if (destroyed) return;
                ad = fill;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }

            @Override
            public void onNoFill(int code) {
                if (!destroyed && listener != null) listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return ad != null && !destroyed;
    }

    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        JSONObject shown = ad;
        ad = null;
        AdScreen.show(context, shown, new AdScreen.Events() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
