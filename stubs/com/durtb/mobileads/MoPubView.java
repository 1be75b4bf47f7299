package com.durtb.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import standin.AdNetworks;

/**
 * Stand-in of DU's RTB copy of MoPub's banner MoPubView for this project: loadAd asks the stand-in server for a
 * banner of the unit and shows its headline (loaded or failed with NO_FILL); a tap is the click.
 * Not the real SDK.
 */
public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.request("durtb", adUnitId, "banner", new AdNetworks.Answer() {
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
                        if (listener != null) listener.onBannerClicked(MoPubView.this);
                    }
                });
                removeAllViews();
                addView(text);
                if (listener != null) listener.onBannerLoaded(MoPubView.this);
            }

            @Override
            public void onNoFill(int code) {
                if (!destroyed && listener != null) listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
