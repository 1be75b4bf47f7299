/*
 * Declares the full contract for an ad-showing web view: size and layout queries, loading content
 * by URL or by data, overlay, interstitial and expanded state, click and touch listeners,
 * lifecycle calls such as pause, resume, refresh and destroy, and sending named events with
 * string, map or JSON payloads. It adds all of these to the members of zzt, AdLifecycle and
 * JsEventSink.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.internal.overlay.zze;
import com.google.android.gms.ads.internal.zzd;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.zzec;
import com.google.android.gms.internal.zzqa;

import java.util.Map;

import org.json.JSONObject;

/**
 * Many methods below match public View and WebView methods in name and signature, such as
 * getContext, getLayoutParams, measure, loadUrl, setWebViewClient and destroy, so a class that
 * extends WebView and implements this interface inherits those implementations from its
 * superclass.
 */
@KeepAnnotation
public interface AdWebView extends zzt, AdLifecycle, JsEventSink {

    AdOverlay getAdOverlay();

    zzec getAdSize();

    AdClient getAdClient();

    AdConfig2 getAdConfig();

    Activity getActivity();

    Context getAppContext();

    Context getContext();

    ViewGroup.LayoutParams getLayoutParams();

    int getMeasuredHeight();

    int getMeasuredWidth();

    ViewParent getParent();

    zzd getAdListener();

    zze getOverlay();

    zze getInterstitialOverlay();

    View.OnClickListener getOnClickListener();

    void closeOverlay();

    void destroy();

    void disableRefresh();

    /**
     * Takes a caller-supplied array; on a View this same method fills its first two entries with
     * the x and y position on screen.
     */
    void getLocationOnScreen(int[] location);

    void resetState();

    void setContext(Context context);

    void initialize(Context context, zzec adSizeParcel, AdRequest2 request);

    void setAdClient(AdClient adClient);

    void setAdFrame(AdOverlay adOverlay);

    void setAdOverlay(zze adOverlay);

    void setAdSize(zzec adSizeParcel);

    void setBackgroundColor(int color);

    void setAdClickable(boolean clickable);

    void setInterstitial(boolean interstitial);

    void setOnClickListener(View.OnClickListener onClickListener);

    void setOnTouchListener(View.OnTouchListener onTouchListener);

    void setUserAgent(String userAgent);

    void stopLoading();

    void setOverlayExpanded(zze adOverlay);

    void setWebViewClient(WebViewClient webViewClient);

    ClientWrapper getClientWrapper();

    void loadData(String data, String mimeType, String encoding);

    void setWebChromeClient(WebChromeClient webChromeClient);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url);

    boolean isLoaded();

    /**
     * Same signature as View.measure, so callers pass MeasureSpec-encoded width and height values,
     * with mode and size packed together, not plain pixel counts.
     */
    void measure(int widthMeasureSpec, int heightMeasureSpec);

    VideoController getVideoController();

    zzqa getTouchInfo();

    /**
     * Marked as an override, so sendEvent and sendJsonEvent are declared in one of the extended
     * interfaces, while sendEventWithParams between them is new here and takes a map payload.
     */
    @Override
    void sendEvent(String event, String params);

    void sendEventWithParams(String event, Map<String, ?> params);

    @Override
    void sendJsonEvent(String event, JSONObject data);

    void setMediatorId(String mediatorId);

    void setTransparent(boolean transparent);

    void refresh();

    void setPopupEnabled(boolean popupEnabled);

    WebView getWebView();

    String getAdUrl();

    AdMetadata getAdMetadata();

    JsBridge getJsBridge();

    boolean isInterstitial();

    View getView();

    boolean isDestroyed();

    boolean isExpanded();

    boolean isTransparent();

    boolean isReady();

    void notifyAdLoaded();

    void notifyAdClosed();

    void onPause();

    void onResume();

    void resumeLoading();

    int getRequestedOrientation();

    void setRequestedOrientation(int requestedOrientation);

    void setContentHeight(int contentHeight);
}
