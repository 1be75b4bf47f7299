package com.mopub.nativeads;

import android.content.Context;
import android.net.Uri;

import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.Networking;

/**
 * Stand-in of the MoPub native request the ad SDK uses for this project: the ad url of the unit
 * (on the stand-in server when standin.url is set) and its request. Not the real SDK.
 */
public class MoPubNativeEx {
    private final Context context;
    private final String adUnitId;
    private final AdRequest.Listener listener;

    public MoPubNativeEx(Context context, String adUnitId, AdRequest.Listener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getRequestURL() {
        return Uri.parse(System.getProperty("standin.url", "https://ads.mopub.example") + "/network/mopub").buildUpon()
                .appendQueryParameter("unit", adUnitId).appendQueryParameter("format", "native").build().toString();
    }

    public void requestNativeAd(String url) {
        Networking.getRequestQueue(context).add(new AdRequest(url, AdFormat.NATIVE, adUnitId, context, listener));
    }
}
