package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import standin.AdNetworks;

/**
 * Stand-in of Google Mobile Ads' banner AdView for this project: loadAd asks the stand-in server
 * for a banner of the unit and shows its headline; a tap is the click (opened, left application).
 * Not the real SDK.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdNetworks.request("admob", adUnitId, "banner", new AdNetworks.Answer() {
            @Override
            public void onFill(JSONObject ad) {
                if (destroyed) return;
                TextView text = new TextView(getContext());
                text.setBackgroundColor(Color.rgb(20, 40, 90));
                text.setTextColor(Color.WHITE);
                text.setText("Ad: " + ad.optString("headline"));
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdOpened();
                            listener.onAdLeftApplication();
                        }
                    }
                });
                removeAllViews();
                addView(text);
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onNoFill(int code) {
                if (!destroyed && listener != null) listener.onAdFailedToLoad(code);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
