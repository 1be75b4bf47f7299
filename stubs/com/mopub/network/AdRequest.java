package com.mopub.network;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.volley.VolleyError;

/**
 * Stand-in of MoPub's AdRequest for this project: one GET of an ad or tracker url, sent by the
 * request queue. Not the real SDK.
 */
public class AdRequest {
    final String url;
    final Listener listener;

    public AdRequest(String url, AdFormat format, String adUnitId, Context context, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess(AdResponse response);

        void onErrorResponse(VolleyError error);
    }
}
