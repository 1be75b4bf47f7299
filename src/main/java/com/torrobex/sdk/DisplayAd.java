package com.torrobex.sdk;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import lornevia.theme.InStreamAdView;

/**
 * A display ad that the app puts into its own layout: load it, then add getView() where it
 * should show. It loads through an InStreamAdView.
 */
public class DisplayAd {
    private final InStreamAdView adView;
    private final RequestInfo requestInfo = new RequestInfo();

    public DisplayAd(Context context, String placement) {
        requestInfo.setPlacement(placement);
        adView = new InStreamAdView(context, new HashMap<String, Object>(), requestInfo);
    }

    public void setAdListener(__AdListener listener) {
        adView.setAdListener2(listener);
    }

    /** Loads with a time-out in milliseconds. */
    public void loadAd(long timeout) {
        requestInfo.setTimeout(timeout);
        adView.loadAd3(true, -1, requestInfo);
    }

    public void setAdSize(CEAdSize size) {
        adView.setAdSize(size);
    }

    /** The ad's view once loaded, else null. */
    public View getView() {
        return adView.canLoad();
    }

    public boolean isValid() {
        return adView.isAttachable();
    }

    public void destroy() {
        adView.destroy();
    }
}
