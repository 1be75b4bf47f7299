package com.duapps.ad;

import android.content.Context;

import lornevia.theme.AdEventListener2;
import lornevia.theme.NativeAdData;
import lornevia.theme.PriorityAdController;

/**
 * The SDK's native ad for one placement id (sid). load() hands out one ad from the networks that
 * the pulled strategy lists for the sid, in priority order, and reports it to the DuAdListener;
 * fill() only fills the caches. The caches of a sid are shared by all its DuNativeAd objects.
 */
public class DuNativeAd {

    private final Context context;
    private final PriorityAdController controller;
    private DuAdListener listener;
    private NativeAdData adData;

    public DuNativeAd(Context context, int sid) {
        this(context, sid, 1);
    }

    /**
     * @param cacheSize how many ads the caches of this sid keep ready
     */
    public DuNativeAd(Context context, int sid, int cacheSize) {
        this.context = context.getApplicationContext();
        this.controller = PullRequestController.getInstance(this.context).getController(sid, cacheSize);
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void fill() {
        controller.fill();
    }

    public void load() {
        controller.setListener(loadListener);
        controller.load();
    }

    public void destroy() {
        listener = null;
        if (adData != null) {
            adData.setEventListener(null);
            adData = null;
        }
    }

    /** Takes a loaded ad from the caches at once, or null; it does not start a load. */
    public NativeAdData getCacheAd() {
        NativeAdData ad = controller.getCacheAd();
        if (ad != null) {
            bind(ad);
        }
        return ad;
    }

    /** The ad handed out by the last load, or null. */
    public NativeAdData getDuAdData() {
        return adData;
    }

    /** How many loaded ads the caches of this sid hold. */
    public int getTotal() {
        return controller.getTotal();
    }

    /** The channel type of the current ad (1 download, 4 admob, 5 mopub, 14 admobis, 17 fbis ...), -1 without one. */
    public int getAdChannelType() {
        return adData == null ? -1 : adData.getAdType();
    }

    public String getTitle() {
        return adData == null ? null : adData.getTitle();
    }

    public String getShortDesc() {
        return adData == null ? null : adData.getBody();
    }

    public String getIconUrl() {
        return adData == null ? null : adData.getIconUrl();
    }

    public String getImageUrl() {
        return adData == null ? null : adData.getCoverImageUrl();
    }

    public String getCallToAction() {
        return adData == null ? null : adData.getCallToAction();
    }

    private void bind(NativeAdData ad) {
        adData = ad;
        ad.setEventListener(adEvents);
    }

    /** Results of load(), on the main thread. */
    private final AdEventListener2 loadListener = new AdEventListener2() {
        @Override
        public void onAdDelivered(NativeAdData ad) {
            bind(ad);
            if (listener != null) {
                listener.onAdLoaded(DuNativeAd.this);
            }
        }

        @Override
        public void onAdFailed(AdError error) {
            if (listener != null) {
                listener.onError(DuNativeAd.this, error);
            }
        }
    };

    /** Events of the ad handed out. */
    private final AdEventListener2 adEvents = new AdEventListener2() {
        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onClick(DuNativeAd.this);
            }
        }

        @Override
        public void onAdDisplayed() {
            if (listener != null) {
                listener.onAdDisplayed(DuNativeAd.this);
            }
        }

        @Override
        public void onAdDismissed() {
            if (listener != null) {
                listener.onAdDismissed(DuNativeAd.this);
            }
        }
    };
}
