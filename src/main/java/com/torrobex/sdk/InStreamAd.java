package com.torrobex.sdk;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import lornevia.theme.InStreamAdView;

/**
 * An ad that plays in a break of the app's own video: the ad break says when it plays (its cue
 * point) and what ends it; start, stop and mute control the ad's playback.
 */
public class InStreamAd {
    private final InStreamAdView adView;
    private final RequestInfo requestInfo = new RequestInfo();

    public InStreamAd(Context context, String placement, CEAdBreak adBreak, long contentPosition) {
        requestInfo.setPlacement(placement);
        // an in-stream ad shows its place in the break and its non-skippable time
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("IN_STREAM_AD", true);
        adView = new InStreamAdView(context, options, adBreak, contentPosition, true, requestInfo);
    }

    public void setAdListener(__AdListener listener) {
        adView.setAdListener2(listener);
    }

    public void loadAd(long timeout) {
        requestInfo.setTimeout(timeout);
        adView.loadAd3(true, -1, requestInfo);
    }

    public View getView() {
        return adView.canLoad();
    }

    public void start() {
        adView.startLoad();
    }

    public void stop() {
        adView.stop();
    }

    public void mute() {
        adView.mute();
    }

    public void unmute() {
        adView.unmute();
    }

    public void destroy() {
        adView.destroy();
    }
}
