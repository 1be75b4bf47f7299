/*
 * Presents an InterstitialAdController through the Ad API as a rewarded-video ad. Each constructor
 * builds a RequestInfo, a handler on the main looper and one controller tied to that RequestInfo.
 * setAdListener wraps the app's RewardedVideoAdListener in a controller listener that relays each
 * event. Loading stores the request timeout in requestTimeout, and each relayed callback checks
 * that value to decide whether to run on the spot or be posted to the main thread. The remaining
 * methods pass their calls straight to the controller, so a listener can be set before or after
 * loading and still receive the events of the current request.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import lornevia.theme.DebugLog;
import lornevia.theme.InterstitialAdController;
import lornevia.theme.MainHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * Both constructors assign every field, so the controller and handler exist for the whole life of
 * the object, and no method here checks them for null.
 */
public class RewardedVideoAd extends Ad {
    
    /**
     * The app implements these callbacks. Only the adapter in setAdListener calls them, and it
     * passes this RewardedVideoAd as the first argument each time.
     */
    public interface RewardedVideoAdListener {

        void onAdLoaded(RewardedVideoAd ad);

        void onAdClicked(RewardedVideoAd ad);

        void onAdImpression(RewardedVideoAd ad);

        void onRewardedVideoDismissed(RewardedVideoAd ad);

        void onVideoStart(RewardedVideoAd ad);

        void onVideoEnd(RewardedVideoAd ad);

        /**
         * elapsed and total come unchanged from the controller's onVideoProgress, with no unit
         * conversion or range check here.
         */
        void onVideoProgress(RewardedVideoAd ad, int elapsed, int total);

        void onRewarded(RewardedVideoAd ad);

        void onRewardedVideoDisplayed(RewardedVideoAd ad);

        void onAdUnmute(RewardedVideoAd ad);

        void onAdMute(RewardedVideoAd ad);

        void onError(RewardedVideoAd ad, AdError error);
    }

    /**
     * This field is package-private and bound to the main looper, so any Runnable posted to it
     * runs on the UI thread whichever thread the controller reports from.
     */
    Handler mainHandler = null;
    /**
     * The controller is created once in the constructor and never replaced. Loading, showing and
     * every getter below go through this one instance.
     */
    private InterstitialAdController controller  = null;
    private Context context = null;
    /**
     * loadAd(long, RequestInfo) replaces this field when given a non-null info. The controller
     * still holds the object passed at construction, so after a replacement the two can differ.
     */
    private RequestInfo requestInfo = null;

    /**
     * No placement is set on this RequestInfo, and the controller receives null as its second
     * argument.
     */
    public RewardedVideoAd(Context context) {
        this.context = context;
        mainHandler = new MainHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        this.controller = new InterstitialAdController(this.context, null, requestInfo);
    }

    /**
     * The placement is written to the RequestInfo before that object is handed to the controller's
     * constructor.
     */
    public RewardedVideoAd(Context context, String placement) {
        this.context = context;
        mainHandler = new MainHandler(Looper.getMainLooper());
        this.requestInfo = new RequestInfo();
        this.requestInfo.setPlacement(placement);
        this.controller = new InterstitialAdController(this.context, null, requestInfo);
    }

    /**
     * A null listener is passed on as a null cast to __InterstitialAdListener, which fixes the
     * static type of the argument. The app's listener is captured by the anonymous adapter, which
     * holds no other state.
     */
    public void setAdListener(final RewardedVideoAdListener listener) {
        if (listener == null) {
            this.controller.setAdListener((InterstitialAd.__InterstitialAdListener) null);
        } else {
            // Callbacks run directly when no timeout is set and already on the main thread,
            // otherwise they are posted to the main handler.
            this.controller.setAdListener(new InterstitialAd.__InterstitialAdListener() {                
                @Override
                public void onError(final AdError error) {
                    // requestTimeout is read when each event arrives, so the latest loadWithInfo
                    // decides. For example, after loadAd() it is 0 and a callback on the main
                    // thread runs inline; after loadAd(5000) the same callback is posted even on
                    // the main thread.
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            // An exception thrown by app code is logged and swallowed here, so it
                            // never travels back into the controller's call.
                            listener.onError(RewardedVideoAd.this, error);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        // The posted Runnable captures the final error parameter, so the listener
                        // receives the same AdError later, on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onError(RewardedVideoAd.this, error);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }
                
                @Override
                public void onAdLoaded() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onAdLoaded(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdLoaded(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }

                @Override
                public void onInterstitialDisplayed() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onRewardedVideoDisplayed(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }
                
                @Override
                public void onInterstitialDismissed() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onRewardedVideoDismissed(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onRewardedVideoDismissed(RewardedVideoAd.this);     
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }
                
                @Override
                public void onAdClicked() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onAdClicked(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdClicked(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }
                
                @Override
                public void onAdImpression() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onAdImpression(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdImpression(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }
                
                @Override
                public void onAdLeftApplication() {

                }
                
                @Override
                public void onAdMute() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onAdMute(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdMute(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }

                @Override
                public void onAdUnmute() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onAdUnmute(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onAdUnmute(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }

                @Override
                public void onVideoStart() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onVideoStart(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onVideoStart(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }

                @Override
                public void onVideoEnd() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onVideoEnd(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onVideoEnd(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }
                
                @Override
                public void onVideoProgress(final int elapsed, final int total) {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onVideoProgress(
                                    RewardedVideoAd.this,
                                    elapsed,
                                    total);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onVideoProgress(
                                            RewardedVideoAd.this,
                                            elapsed,
                                            total);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }

                @Override
                public void onRewarded() {
                    if (requestTimeout == 0 && isMainThread()) {
                        try {
                            listener.onRewarded(RewardedVideoAd.this);
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onRewarded(RewardedVideoAd.this);
                                } catch (Exception e) {
                                    DebugLog.logError(e);
                                }
                            }
                        }); 
                    }
                }
            });
        }
    }
    
    /**
     * This uses the stored requestInfo with a timeout of 0, so callbacks raised on the main thread
     * are delivered inline.
     */
    public void loadAd() {
        loadAd(0, this.requestInfo);
    }

    public void loadAd(long timeout) {
        loadAd(timeout, this.requestInfo);
    }

    /**
     * A non-null info replaces the stored one before the timeout is written, so the caller's own
     * RequestInfo object is changed. A null info keeps the stored one. The request is then made
     * with requestBid true and delay -1.
     */
    public void loadAd(long timeout, RequestInfo info) {
        if (info != null) {
            this.requestInfo = info;
        }
        this.requestInfo.setTimeout(timeout);
        loadWithInfo(true, -1, this.requestInfo);
    }

    /**
     * Unlike the other overloads, this one neither stores info nor changes its timeout. A null
     * info falls through to the default that loadWithInfo builds.
     */
    public void loadAd(RequestInfo info) {
        loadWithInfo(true, -1, info);
    }

    /**
     * A null info is replaced by a fresh RequestInfo with timeout 0 and the controller's current
     * placement. requestTimeout is set before requestAd runs, so any callback fired during that
     * call already sees the new value.
     */
    void loadWithInfo(boolean requestBid, long delay, RequestInfo info) {
        if (info == null) {
            info = new RequestInfo();
            info.setTimeout(0);
            info.setPlacement(this.controller.getPlacement());
        }
        requestTimeout = info.getTimeout();
        this.controller.requestAd(requestBid, delay, info);
    }

    /**
     * This only calls canLoad on the controller and does nothing else here.
     */
    public void show() {
        this.controller.canLoad();
    }

    /**
     * The flag goes unchanged to the controller's reportRequest.
     */
    public void setAutoCloseWhenEngaged(boolean auto) {
        this.controller.reportRequest(auto);
    }

    /**
     * enterAnim and exitAnim are passed unchanged to showWithAnimation, with no check on their
     * values.
     */
    public void show(int enterAnim, int exitAnim) {
        this.controller.showWithAnimation(enterAnim, exitAnim);
    }
    
    /**
     * This releases the controller. The fields keep their references, and no method here blocks
     * calls made after destroy.
     */
    @Override
    public void destroy() {
        this.controller.destroy();
    }
    
    /**
     * This closes the ad using the Context given at construction, not one supplied by the caller.
     */
    public void close() {
        this.controller.closeAd(this.context);
    }

    /**
     * From here on, most Ad overrides forward to a controller method whose name often differs from
     * the override's name. Values pass through with no caching or conversion in this class.
     */
    @Override
    public int getAdId() {
        return this.controller.getStatus();
    }

    @Override
    public String getCampaignId() {
        return this.controller.getAdId();
    }
    
    @Override
    public String getPlacement() {
        return this.controller.getPlacement();
    }

    @Override
    public String getToken() {
        return this.controller.getPlacementKey();
    }
    
    @Override
    public int getPlace() {
        return this.controller.getAdIndex();
    }

    @Override
    public String getEngageUrl() {
        return this.controller.getAdId2();
    }

    @Override
    public boolean hasVideoContent() {
        return this.controller.startLoad();
    }

    /**
     * This returns null for any context, whatever the controller holds.
     */
    @Override
    public String getVideoCoverPath(Context context) {
        return null;
    }

    /**
     * Both registerViewObstruction overloads have empty bodies, so views passed in are not
     * recorded.
     */
    @Override
    public void registerViewObstruction(View view) {

    }

    @Override
    public void registerViewObstruction(List<View> views) {

    }
    
    /**
     * The Rect is handed to setBounds and read back through getBounds in getSize.
     */
    @Override
    public void setSize(Rect bounds) {
        this.controller.setBounds(bounds);
    }

    @Override
    public Rect getSize() {
        return this.controller.getBounds();
    }

    /**
     * Validity is whatever canShowAd returns at the moment of the call.
     */
    @Override
    public boolean isValid() {
        return this.controller.canShowAd();
    }
    
    @Override
    public long getTotalFileSize() {
        return this.controller.getTotalFileSize();
    }

    @Override
    public int getAdSeqNum() {
        return this.controller.getSourceType();
    }

    @Override
    public int getAdBreakType() {
        return this.controller.getCueType();
    }

    @Override
    public long getAdBreakValue() {
        return this.controller.getCueValue();
    }

    @Override
    public long getCuePointProgressTime() {
        return this.controller.getCurrentPosition();
    }

    /**
     * The setter writes through setPlaybackTime while getCuePointProgressTime reads
     * getCurrentPosition, a different controller method.
     */
    @Override
    public void setCuePointProgressTime(long progressTimeMs) {
        this.controller.setPlaybackTime(progressTimeMs);
    }

    @Override
    public int getCuePointType() {
        return this.controller.getCuePointType();
    }

    @Override
    public long getCuePointValue() {
        return this.controller.getPlaybackDuration();
    }

    /**
     * The setter writes through setPlaybackDuration, which is the same controller value that
     * getCuePointValue returns.
     */
    @Override
    public void setCuePointValue(long durationMs) {
        this.controller.setPlaybackDuration(durationMs);
    }

    /**
     * The JSONObject comes straight from the controller, and this class neither copies nor wraps
     * it.
     */
    @Override
    public JSONObject getExtra() {
        return this.controller.getExtra();
    }

}
