package lornevia.theme;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.InterstitialAd;

/**
 * Shows the ad an InterstitialAdController started InterstitialAdActivity for: the campaign's
 * profile and request come in the extras, the app's listener is the SDK's secondary object. The
 * ad's view reports its events through the controller's sink, so they are tracked and told to the
 * listener as for any interstitial. A click closes the ad when it was asked to close when engaged.
 */
public class ExtrasActivityDelegate extends InterstitialAdController implements ActivityDelegate {
    private final Activity activity;
    private boolean autoClose = false;
    private boolean closed = false;
    private InterstitialAd.__InterstitialAdListener listener = null;

    public ExtrasActivityDelegate(Activity activity) {
        super(activity, null);
        this.activity = activity;
    }

    private static String lower(AdEventKey key) {
        return key.name().toLowerCase();
    }

    @Override
    public void onCreate(Bundle extras) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Object secondary = sdkManager.getSecondary();
        if (secondary instanceof InterstitialAd.__InterstitialAdListener) {
            listener = (InterstitialAd.__InterstitialAdListener) secondary;
        }
        try {
            adData = AdData2.fromJson(new org.json.JSONObject(extras.getString(AdEventKey.PROFILE.name(), "{}")));
        } catch (org.json.JSONException e) {
            adData = null;
        }
        placement = extras.getString(AdEventKey.PLACEMENT.name());
        placementId = extras.getString(AdEventKey.PLACEMENT_GROUP.name());
        lastEventId = extras.getString(AdEventKey.TOKEN.name());
        autoClose = extras.getInt(AdEventKey.IS_AUTO_CLOSE_WHEN_ENGAGED.name(), 0) == 1;
        requestTime = extras.getLong(lower(AdEventKey.APP_REQ_TOKEN), -1);
        sourceType = extras.getInt(lower(AdEventKey.SEQ_NO), 1);
        cueType = extras.getInt(lower(AdEventKey.AD_BREAK_TYPE), -1);
        cueValue = extras.getLong(lower(AdEventKey.AD_BREAK_VALUE), -1);
        cuePointType = extras.getInt(lower(AdEventKey.CUE_POINT_TYPE), -1);
        requestInfo = extras.getParcelable(lower(AdEventKey.REQUEST_INFO));

        AdViewFactory factory = adData != null ? AdTypeRegistry.getHandler(adData.getFormat()) : null;
        if (factory == null) {
            Logger4.log(logTag, this + "no view for the ad");
            activity.finish();
            return;
        }
        // The impression is reported once per show.
        trackedEvents = new java.util.HashSet<EventType2>();
        adContainer = factory.create(activity, ViewType.SPLASH, adData, createSink(listener));
        // The view records its impression under the placement, for the placement's frequency cap.
        adContainer.setTrackingKey(placement);
        adContainer.setPlacementId(placementId);
        adContainer.markSizeApplied(new CEAdSize(activity, CEAdSize.FULL, CEAdSize.FULL));
        View content = adContainer.getContentView();
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(content);
        adContainer.attachActivity(activity);
    }

    /** A click is the user's engagement: with auto-close it also closes the ad. */
    @Override
    protected boolean trackClick(String serial) {
        boolean valid = super.trackClick(serial);
        if (autoClose) {
            // After the click has reached the listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
        return valid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(AdEventKey.IS_DISPLAYED.name(), true);
    }

    @Override
    public void onStart() {
        if (adContainer != null) {
            adContainer.start();
        }
    }

    @Override
    public void onStop() {
        if (adContainer != null) {
            adContainer.stop();
        }
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /** Tells the listener the ad is dismissed (once) and finishes the activity. */
    @Override
    public void close() {
        if (!closed) {
            closed = true;
            if (listener != null) {
                listener.onInterstitialDismissed();
            }
        }
        activity.finish();
    }

    @Override
    public void dispose() {
        close();
    }

    @Override
    public void onDestroy() {
        if (adContainer != null) {
            adContainer.release();
            adContainer = null;
        }
        destroy();
    }
}
