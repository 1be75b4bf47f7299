package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONObject;

import standin.AdNetworks;

/**
 * Stand-in of Google Mobile Ads' native AdLoader for this project: loadAd asks the stand-in server
 * for a native ad of the unit and hands it to the app-install or content listener by its
 * "format", or reports no fill to the AdListener. Not the real SDK.
 */
public final class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdNetworks.request("admob", builder.adUnitId, "native", new AdNetworks.Answer() {
            @Override
            public void onFill(JSONObject ad) {
                if ("content".equals(ad.optString("format")) && builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd(ad, builder.adListener));
                } else if (builder.installListener != null) {
                    builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd(ad, builder.adListener));
                } else if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }

            @Override
            public void onNoFill(int code) {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(code);
            }
        });
    }

    public static final class Builder {
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
