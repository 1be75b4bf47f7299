/*
 * Drives one ad placement from request to click. loadAds either reuses the pool, when it holds
 * more than bufferMin ads, or starts an AdLoadTask. The task's onAdLoaded or onAdLoadFailed
 * callback turns valid BaseModel objects into pool entries and, unless the request was a preload,
 * calls displayAd. bindAdView hands a shown ad's view to the VisibilityObserver,
 * registerImpression takes the model out of the pool, and handleClick redirects only for a visible
 * view whose shared click and load counters fall within the configured limits. loadState keeps
 * requests from overlapping, and the static TrackingStore is shared by every controller.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.avocarrot.androidsdk.AdChoices;
import com.avocarrot.androidsdk.BaseModel;
import com.avocarrot.androidsdk.VideoActivity;
import com.avocarrot.androidsdk.VideoModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FunnelAdController<T extends AdEventListener> implements AdLoadTaskListener {

    AvocarrotSdk manager;
    private T listener;
    VisibilityObserver viewObserver;
    public AdImageLoader imageLoader;
    VideoCache videoManager;

    /**
     * A soft reference, so the context can be reclaimed; bindAdView swaps in the context of the
     * view that shows the ad, and redirects and fullscreen use that.
     */
    SoftReference<Context> contextRef = null;

    String placement = null;

    AdPooling adPool;

    /**
     * Set to LOADING when a task starts, IDLE on a response, and FAIL on an error; loadAds starts
     * a task only from IDLE.
     */
    AdLoadState loadState;

    /**
     * Read once from the "general" section at construction, so later config updates do not reach
     * an existing controller.
     */
    final int maxClicks;
    final int minClickTrigger;

    static TrackingStore trackingStore = new TrackingStore();

    FunnelAdController(Context context, String appKey, String placement, String adapter) {
        this.manager = AvocarrotSdk.initialize(context);
        this.manager.setAppKey(appKey);
        this.manager.setMediationAdapter(adapter);

        this.viewObserver = new VisibilityObserver();

        this.imageLoader = new AdImageLoader(context);
        this.videoManager = new VideoCache(context);

        this.contextRef = new SoftReference<Context>(context);
        this.placement = placement;
        this.loadState = AdLoadState.IDLE;

        this.adPool = new AdPooling(context, placement);
        EventLogger.setPlacement(placement);

        this.maxClicks = AdConfig2.getIntOrDefault("general", AdConfigKey.maxClicks);
        this.minClickTrigger = AdConfig2.getIntOrDefault("general", AdConfigKey.minClickTrigger);
    }

    FunnelAdController(Context context, String appKey, String placement) {
        this(context, appKey, placement, "");
    }

    public void setAdvertisingOption(Boolean allowLimitedAdTracking, String testDeviceId){
        this.manager.setDebugLogging(allowLimitedAdTracking, testDeviceId);
    }

    public void setDebugMode(boolean enable){
        this.manager.setSandbox(enable);
    }

    /**
     * Requests ads for this placement unless the pool already holds enough.
     */
    void loadAds(int adsCount, boolean preloading) {
        List<BaseModel> adsList = getPooledAds();
        int actualAvailableAds = adsList.size();

        // Strictly greater: with bufferMin 2, three pooled ads skip the request and go straight to
        // onLoadAdDone, while two pooled ads trigger a request.
        if(actualAvailableAds > AdConfig2.getIntOrDefault(this.placement, AdConfigKey.bufferMin)) {
            onLoadAdDone(preloading, adsList);
            EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|LoadAds but pool isn't empty", null, "placement", this.placement);
            return;
        }

        try {
            // A call made while LOADING or FAIL, or with adsCount below 1, starts nothing and
            // reports nothing.
            if(loadState == AdLoadState.IDLE && adsCount >= 1) {
                AdLoadTask adLoadTask = new AdLoadTask(this.manager.getAppKey(),
                    new AdRequest2(this.placement, adsCount, preloading, this.manager.getController()),
                    this,
                    contextRef.get());

                // Set before the task runs, so a second loadAds call made in the meantime sees
                // LOADING.
                this.loadState = AdLoadState.LOADING;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    adLoadTask.executeOnExecutor(AvocarrotSdk.EXECUTOR);
                } else {
                    adLoadTask.execute();
                }
            }

        } catch (Exception e) {
            this.loadState = AdLoadState.FAIL;
            EventLogger.logWithThrowable(LogLevel.ERROR, "Could not load Ad for placement", e, "placement", this.placement);
        }
    }

    @Override
    public final void onAdLoaded(AdRequest2 adRequest, AdResponse2 response) {

        // Reset first, so even an empty response lets the next load start.
        this.loadState = AdLoadState.IDLE;
        if(response == null || response.getAds() == null || response.getAds().length() == 0){
            notifyLoadFailed(adRequest, AdErrorType.GENERIC,  new Exception("Null Response OR Response without a slot"));
            EventLogger.logWithThrowable(LogLevel.WARN, "Load ads list is empty",  null, "placement", this.placement);
            return;
        }

        List<BaseModel> adsList = new ArrayList<BaseModel>();

        JSONArray ads = response.getAds();
        int len = ads.length();
        for (int i = 0; i < len; ++i) {
            BaseModel adModel = new BaseModel(ads.optJSONObject(i), response.getRequestId());
            // Models whose a() check fails are logged and dropped; with preloadVast on, each kept
            // model is also handed to the video cache.
            if (adModel.a()) {

                adsList.add(adModel);
                if (AdConfig2.getBoolean("general", AdConfigKey.preloadVast)) {
                    this.videoManager.load(adModel, null, this.getListener());
                }

            } else {
                EventLogger.logWithThrowable(LogLevel.WARN, "AdModel is not valid", null, "id", adModel.b(), "placement", this.placement);
            }

        }

        // onLoadAdDone receives only the newly loaded models, not the whole pool.
        adPool.addAds(adsList);
        onLoadAdDone(adRequest.preloading, adsList);
    }

    @Override
    public final void onAdLoadFailed(AdRequest2 adRequest, AdErrorType adError, Exception ex) {
        this.loadState = AdLoadState.FAIL;
        notifyLoadFailed(adRequest, adError, ex);
    }

    void onLoadAdDone(boolean preload, List<BaseModel> adsList) {
        EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|onLoadAdDone", null, "placement", this.placement);
        // A preload only fills the pool and does not show anything.
        if (!preload) {
            displayAd();
        }
    }

    void notifyLoadFailed(AdRequest2 adRequest, AdErrorType adError, Exception ex) {
        // A null adError skips the log, but the listener still gets onError(null).
        if(adError != null) {
            String reqString = "";
            try {
                if (adRequest != null) {
                    reqString = adRequest.toJson().toString();
                }
            } catch (Exception e) {
            }
            EventLogger.logWithThrowable(LogLevel.ERROR, "onLoadAdFail " + (ex != null ? ex.getMessage() : ""), ex, "request", reqString, "adError", adError.toString(), "placement", this.placement);
        }
        T listener = getListener();
        if(listener != null)
            listener.onError(adError);

    }

    /**
     * Hook for displaying the next ad; the base implementation only logs.
     * @return true
     */
    boolean displayAd() {
        EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|displayAd", null, "placement", this.placement);
        return true;
    }

    void bindAdView(View adView, BaseModel model){
        if (adView != null) {
            // From here on, clicks and fullscreen use the context of the view that shows the ad.
            this.contextRef = new SoftReference<Context>(adView.getContext());
        }

        // Without a mediation adapter, a layout with no AdChoicesBadge is only logged, and binding
        // continues.
        if(!this.manager.hasMediationAdapter()){
            if(!hasAdChoicesView(adView))
                EventLogger.logWithThrowable(LogLevel.ERROR, "Ad layout must contains an AdChoicesView. Please check Avocarrot Docs : https://www.avocarrot.com/docs", null, "id", model.b(), "placement", this.placement);

        }

        try {
            // visibilityRule is rebuilt from the placement config on every bind.
            this.viewObserver.observe(this, model, adView, visibilityRule());
            EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|bindAdModel2AdView", null, "id", model.b(), "placement", this.placement);

        }catch (Exception e){
            EventLogger.logEvent(true, LogLevel.ERROR, "Fail to observe View", e, "id", model.b(), "placement", this.placement);

        }
    }

    void registerImpression(View view, BaseModel model) {
        EventLogger.setAdId(model != null ? model.b() : null);
        // Taking the impressed model out of the pool means getPooledAds no longer returns it.
        this.adPool.removeAd(model);
        T listener = getListener();
        if(listener != null)
        listener.onImpression();
        EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|onImpressionRegistered", null, "id", model.b(), "placement", this.placement);
    }

    boolean handleClick(BaseModel model, View view) {
        EventLogger.logEvent(true, LogLevel.DEBUG, "Funnel|handleClickOnAdView", null, "placement", this.placement);
        if (model == null){
            EventLogger.logWithThrowable(LogLevel.ERROR, "Could not click empty model", null, "placement", this.placement);
            return false;
        }
        /*
        * Check if activity context is available. Otherwise cancel redirection
        * */
        if (this.contextRef == null || this.contextRef.get() == null) {
            EventLogger.logWithThrowable(LogLevel.ERROR, "Could not redirect to URL because Activity is not available", null, "placement", this.placement);
            return false;
        }

        EventLogger.setAdId(model != null ? model.b() : null);
        /*
        * Check if the view that triggered the click fulfils the visibility conditions
        * */
        if (view != null && viewObserver.isVisible(model) ){
            String url = model.h();

            if (TextUtils.isEmpty(url)) {
                EventLogger.logWithThrowable(LogLevel.ERROR, "Could not redirect to URL because: URL is empty", null, "placement", this.placement);
                return false;
            }


            // Both counters are read from the static TrackingStore, keyed by model.b(). Together
            // with the next check, the click goes through only when the count equals
            // minClickTrigger exactly. With minClickTrigger 1, a count of 0 or 2 is rejected and
            // only 1 proceeds.
            int clicks =  this.trackingStore.getClickCounter().getCount(model.b());
            if(clicks < this.minClickTrigger) {
                EventLogger.logEvent(true, LogLevel.DEBUG, "Trigger click less times than min threshold", null, "clicks", Integer.toString(clicks));
                return false;
            }

            if(clicks > this.minClickTrigger) {
                EventLogger.logEvent(true, LogLevel.DEBUG, "Trigger click too many times without first load", null, "clicks", Integer.toString(clicks));
                return false;
            }

            int loads = this.trackingStore.getLoadCounter().getCount(model.b());
            // With maxClicks 3, a fourth load rejects the click and resets that ad's click count.
            if(loads > this.maxClicks){
                this.trackingStore.getClickCounter().reset(model.b());
                EventLogger.logWithThrowable(LogLevel.ERROR, "Trigger click above max threshold", null, "placement", this.placement, "clicks", Integer.toString(loads));
                return false;
            }

            // The result is whatever the redirect returns; the listener and model are passed on
            // for its callbacks.
            return VastUtils.redirectToUrlWithModel(this.contextRef.get(), url, model.g(), model.o(), getListener(), model);


        }
        // Reached when the view is null or the observer does not report the model as visible.
        EventLogger.logWithThrowable(LogLevel.WARN, "Could not perform click on view that doesn't fulfil the visibility conditions", null, "visibilityCondition", view == null ? "null" : visibilityRule().toString(), "model",model.b(), "placement", this.placement);
        return false;
    }



    void openFullscreen(VideoModel vastModel) {
        if (vastModel == null) {
            EventLogger.logWithThrowable(LogLevel.ERROR, "Open fullscreen without model", null, "placement", this.placement);
            return;
        }

        // If the context has been reclaimed, nothing happens and nothing is logged.
        Context context = this.contextRef.get();
        if (context != null) {
            Intent newIntent = new Intent(context, VideoActivity.class).putExtra("VideoModel", (Parcelable) vastModel);
            context.startActivity(newIntent);
        }
    }

    public void attachAdChoices(AdChoicesBadge adChoicesView, AdChoices adChoices){
        if (adChoicesView != null)
            adChoicesView.bind(adChoices, this);
    }

    /**
     * Any failure, such as a reclaimed context or a URL no activity can open, is caught and only
     * logged.
     */
    public void openAdChoicesUrl(String url){
        try{
            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            contextRef.get().startActivity(newIntent);
            EventLogger.logEvent(true, LogLevel.DEBUG, "Redirect to AdChoice Url", null,  url);
        } catch (Exception ex){

            EventLogger.log(LogLevel.ERROR, "Fail to open AdChoice redirection url");
        }
    }


    VisibilityConfig visibilityRule() {

        // Percentage and minimum time come from this placement's config, falling back to
        // AdConfigKey defaults.
        return new VisibilityConfig(AdConfig2.getIntOrDefault(this.placement, AdConfigKey.visibilityPercentage), AdConfig2.getIntOrDefault(this.placement, AdConfigKey.visibilityMinTime));
    }


    public void setListener(T listener) {
        this.listener = listener;
    }

    protected T getListener() {
        return this.listener;
    }

    protected List<BaseModel> getPooledAds() {
        return this.adPool.getAds();
    }


    /**
     * A depth-first walk of the view tree that stops at the first AdChoicesBadge found.
     */
    boolean hasAdChoicesView(View view){
        boolean result = false;
        if(view instanceof AdChoicesBadge)
            result = true;
        else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                boolean found = hasAdChoicesView(child);
                if(found){
                    result = true;
                    break;
                }
            }
        }
        return result;

    }

    static TrackingStore getTrackingStore(){
        return FunnelAdController.trackingStore ;
    }
}
