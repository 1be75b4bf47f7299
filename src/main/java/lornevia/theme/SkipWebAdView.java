/*
 * Shows a web splash with a skip button at the top right and a repeating tick for timed listeners.
 * bindViewableView loads the webview viewability settings and adds the button, which calls goBack.
 * Once timedOut is set and the view is viewable, the tick runnable calls onTick(0) on every
 * listener every 100 ms. Resuming restarts the tick, and pausing stops it and calls onStop on each
 * listener. A URL opened after the timeout is sent through the click trigger and reported as a
 * click.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;

import java.util.ArrayList;

public class SkipWebAdView extends WebSplashView {
    private ScreenScaler sizeProvider = null;
    /**
     * The runnable reposts itself every 100 ms for as long as mainHandler is set; only
     * removeCallbacks on that handler ends the loop.
     */
    protected Runnable tickRunnable = new Runnable() {
        public void run() {
            for (TimedAdListener listener : dismissEvents) {
                listener.onTick(0);
            }
            if (mainHandler != null) {
                mainHandler.postDelayed(tickRunnable, 100);
            }
        }
    };

    public SkipWebAdView(final Context context, final ViewType viewType, final AdData2 data, final AdEventSink eventSink) {
        super(context, viewType, data, eventSink);
        sizeProvider = ScreenScaler.getInstance(this.context);
        // The list starts empty, so the tick loop stays off until listeners are added, because
        // getTrackingUrl needs at least one.
        dismissEvents = new ArrayList<>();
    }

    @Override
    public void bindViewableView(final ViewableRelativeLayout rootLayout) {
        super.bindViewableView(rootLayout);
        rootLayout.setBackgroundColor(Color.WHITE);
        // The tracker's webview config is read only when a tracker exists; the webview config is
        // loaded in either case.
        if (viewabilityTracker != null) {
            trackingEvent = viewabilityTracker.getConfig(MediaType2.WEBVIEW);
        }
        loadConfig(MediaType2.WEBVIEW);

        // The skip button's size comes from the screen scaler, and the button is pinned to the top
        // right of the root layout.
        RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(
            this.sizeProvider.getSize(AdLayoutDimension.G_SKIP_WIDTH),
            this.sizeProvider.getSize(AdLayoutDimension.G_SKIP_HEIGHT));
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton skipButton = new ImageButton(this.context);
        skipButton.setScaleType(ImageView.ScaleType.FIT_XY);
        skipButton.setLayoutParams(skipButtonParams);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        skipButton.setBackgroundDrawable(this.drawableProvider.getDrawable("btn_skip_nm.png"));
        skipButton.setOnTouchListener(ThreadUtils2.createTouchListener(this.drawableProvider.getDrawable("btn_skip_at.png"), this.drawableProvider.getDrawable("btn_skip_nm.png")));
        rootLayout.addView(skipButton);
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        // Any pending timeout is cancelled first, whether or not the URL is then handled.
        mainHandler.removeCallbacks(timeoutRunnable);
        if(timedOut) {
            TriggerResponse trigger = adData.getTrigger("*", EventType2.CLICK);
            AdManager adManager = AdManager.getInstance(context);
            // With a redirect click trigger, its own value is passed; otherwise false is passed,
            // together with the request parameters and the URL.
            if(null != trigger && trigger instanceof RedirectHandler) {
                TriggerResponse.a(trigger.c(), context, adManager.getRequestParams(), url,null);
            } else {
                TriggerResponse.a(false, context, adManager.getRequestParams(), url,null);
            }
            // Returns true after reporting the click. Before the timeout, nothing is done beyond
            // the cancellation and false is returned.
            clickListener.onClick(view);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void createSizeRect() {
        // A size change here only re-checks whether the tick loop should start.
        getTrackingUrl();
    }

    private void getTrackingUrl() {
        // All four conditions must hold. Removing before posting keeps a single tick loop even
        // when this is called repeatedly.
        if(timedOut && this.viewableFlag && (mainHandler != null) && (dismissEvents.size() > 0)) {
            mainHandler.removeCallbacks(tickRunnable);
            mainHandler.post(tickRunnable);
        }
    }

    @Override
    public boolean onResume() {
        if(super.onResume()){
            getTrackingUrl();
            return true;
        } else return false;
    }

    @Override
    public boolean onPauseAd() {
        if(super.onPauseAd()){
            if(mainHandler != null) {
                // Listeners are stopped only when a handler exists; the return value is the same
                // as super's.
                mainHandler.removeCallbacks(tickRunnable);
                for(TimedAdListener listener : dismissEvents) {
                    listener.onStop();
                }
            }
            return true;
        } else return false;
    }
}
