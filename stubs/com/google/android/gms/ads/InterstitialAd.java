package com.google.android.gms.ads;

import android.content.Context;

import org.json.JSONObject;

import standin.AdNetworks;
import standin.AdScreen;

/**
 * Stand-in of Google Mobile Ads' InterstitialAd for this project: loadAd asks the stand-in server
 * for an ad of the unit (loaded or no fill); show() opens it full screen and reports opened,
 * left application (the click) and closed. Not the real SDK.
 */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private JSONObject ad;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdNetworks.request("admob", adUnitId, "interstitial", new AdNetworks.Answer() {
            @Override
            public void onFill(JSONObject fill) {
                ad = fill;
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onNoFill(int code) {
                if (listener != null) listener.onAdFailedToLoad(code);
            }
        });
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void show() {
        if (ad == null) {
            return;
        }
        JSONObject shown = ad;
        ad = null;
        AdScreen.show(context, shown, new AdScreen.Events() {
            @Override
            public void onOpened() {
                if (listener != null) listener.onAdOpened();
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onAdLeftApplication();
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
