package com.torrobex.sdk;

import android.content.Context;

import lornevia.theme.InterstitialAdController;

/**
 * Full-screen interstitial ad. It loads through an InterstitialAdController and shows in
 * InterstitialAdActivity.
 */
public class InterstitialAd {

    /** Listener of an interstitial (and, through RewardedVideoAd, of a rewarded video). */
    public interface __InterstitialAdListener {
        void onAdLoaded();

        void onError(AdError error);

        void onInterstitialDisplayed();

        void onInterstitialDismissed();

        void onAdClicked();

        void onAdImpression();

        void onAdLeftApplication();

        void onAdMute();

        void onAdUnmute();

        void onVideoStart();

        void onVideoEnd();

        void onVideoProgress(int elapsed, int total);

        void onRewarded();
    }

    private final Context context;
    private final InterstitialAdController controller;
    private final RequestInfo requestInfo = new RequestInfo();

    public InterstitialAd(Context context, String placement) {
        this.context = context;
        this.requestInfo.setPlacement(placement);
        this.controller = new InterstitialAdController(context, null, requestInfo);
    }

    public void setAdListener(__InterstitialAdListener listener) {
        controller.setAdListener(listener);
    }

    /** Loads with a time-out in milliseconds; 0 loads from the cache on the main thread. */
    public void loadAd(long timeout) {
        requestInfo.setTimeout(timeout);
        controller.requestAd(true, -1, requestInfo);
    }

    public void setAutoCloseWhenEngaged(boolean auto) {
        controller.reportRequest(auto);
    }

    public void show() {
        controller.canLoad();
    }

    public boolean isValid() {
        return controller.canShowAd();
    }

    public void close() {
        controller.closeAd(context);
    }

    public void destroy() {
        controller.destroy();
    }
}
