package io.presage.interstitial;

import android.app.Activity;

import io.presage.Presage;

import org.json.JSONObject;

import standin.AdNetworks;
import standin.AdScreen;

/**
 * Stand-in of Presage's interstitial for this project: load() asks the stand-in server for an ad
 * of the app's key (available and loaded, or not available); show() opens it full screen and
 * reports displayed and closed. Not the real SDK.
 */
public class PresageInterstitial {
    private final Activity activity;
    private PresageInterstitialCallback callback;
    private JSONObject ad;

    public PresageInterstitial(Activity activity) {
        this.activity = activity;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        AdNetworks.request("ogury", Presage.getInstance().getApiKey(), "interstitial", new AdNetworks.Answer() {
            @Override
            public void onFill(JSONObject fill) {
                ad = fill;
                if (callback != null) {
                    callback.onAdAvailable();
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onNoFill(int code) {
                if (callback != null) callback.onAdNotAvailable();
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
        AdScreen.show(activity, shown, new AdScreen.Events() {
            @Override
            public void onOpened() {
                if (callback != null) callback.onAdDisplayed();
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onClosed() {
                if (callback != null) callback.onAdClosed();
            }
        });
    }
}
