package com.facebook.ads;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import java.util.List;

import standin.AdNetworks;

/**
 * Stand-in of the Audience Network's NativeAd for this project: loadAd asks the stand-in server
 * for a native ad of the placement; a registered view logs the impression and its taps are the
 * ad's clicks. Not the real SDK.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private JSONObject ad;
    private View registered;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.request("facebook", placementId, "native", new AdNetworks.Answer() {
            @Override
            public void onFill(JSONObject fill) {
                ad = fill;
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }

            @Override
            public void onNoFill(int code) {
                if (listener != null) listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return ad != null;
    }

    public String getAdTitle() {
        return ad == null ? null : ad.optString("headline", null);
    }

    public String getAdBody() {
        return ad == null ? null : ad.optString("body", null);
    }

    public String getAdCallToAction() {
        return ad == null ? null : ad.optString("cta", null);
    }

    public String getAdIconUrl() {
        return ad == null ? null : ad.optString("icon", null);
    }

    public String getAdCoverImageUrl() {
        return ad == null ? null : ad.optString("image", null);
    }

    public String getAdChoicesLinkUrl() {
        return ad == null ? null : ad.optString("adChoices", null);
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, java.util.Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickables) {
        unregisterView();
        registered = view;
        for (View v : clickables) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        unregisterView();
        ad = null;
    }
}
