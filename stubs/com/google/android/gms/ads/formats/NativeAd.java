package com.google.android.gms.ads.formats;

import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of Google Mobile Ads' native ad base for this project: the ad's assets as the stand-in
 * server answered them, and the click of a registered view (opened, left application). Not the
 * real SDK.
 */
public abstract class NativeAd {
    final JSONObject ad;
    private final AdListener listener;

    NativeAd(JSONObject ad, AdListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    public CharSequence getHeadline() {
        return ad.optString("headline", null);
    }

    public CharSequence getBody() {
        return ad.optString("body", null);
    }

    public CharSequence getCallToAction() {
        return ad.optString("cta", null);
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<Image>();
        if (ad.has("image")) {
            images.add(new Image(ad.optString("image")));
        }
        return images;
    }

    Image icon() {
        return ad.has("icon") ? new Image(ad.optString("icon")) : null;
    }

    void bind(View view) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                }
            }
        });
    }

    public void destroy() {
    }

    public static class Image {
        private final Uri uri;

        Image(String url) {
            uri = Uri.parse(url);
        }

        public Uri getUri() {
            return uri;
        }
    }
}
