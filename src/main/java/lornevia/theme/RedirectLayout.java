/*
 * Full-screen view that follows an ad click through its redirect chain. The constructor optionally
 * maps the URL through the tracking store, hands market links straight to an external activity,
 * and otherwise loads the page in a WebView with a spinner. Its WebViewClient stores each redirect
 * against the original URL, reschedules the last-redirection timer, fires per-event tracker URLs
 * and diverts market links. Back, a load error, a market launch or, when configured, lost focus
 * call closeRedirect, which releases the WebView and then the subclass's finishRedirect; an
 * orientation change only releases the WebView.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.avocarrot.androidsdk.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The webview layout used to redirect to Market or external landing pages.
 *
 */
abstract class RedirectLayout extends RelativeLayout implements View.OnKeyListener {

    /**
     * Time to wait on latest redirection to ensure tracking completion
     */
    final static Integer latestRedirectionTimeout = AdConfig2.getIntOrDefault("general", AdConfigKey.latestRedirection);

    /**
     * Prefix for keys looked up in urlTrackers; this class fires click_load, click_finish,
     * click_market and click_lastRedirection.
     */
    final String clickPrefix = "click_";
    WebView webView;
    ProgressBar progressBar;

    /**
     * Resource patterns that are logged when loaded
     */
    List<String> clickResources = null;
    /**
     * Set from the debug config in loadSettings; when true, losing window focus closes the
     * redirect.
     */
    boolean killOnFocusLost = false;

    BaseModel adObject = null;
    TrackingStore tracker = null;
    String url = null;
    /**
     * Created only on the WebView path, so it stays null when the constructor handles a market URL
     * and returns early.
     */
    OrientationListener orientationListener = null;
    /**
     * Posted only from shouldOverrideUrlLoading, so it runs once a redirect was followed and no
     * further redirect came within latestRedirectionTimeout milliseconds; it then nulls itself so
     * later redirects no longer reschedule it.
     */
    Runnable latestRedirectionTask = new Runnable() {
        @Override
        public void run() {
            trackEvent(clickPrefix + "lastRedirection");
            logEvent("Funnel|RedirectWebView latestRedirection", "");
            latestRedirectionTask = null;
        }
    };

    /**
     * Maps event names like click_load to lists of tracker URLs; may be null, in which case
     * trackEvent does nothing.
     */
    HashMap<String, List<String>> urlTrackers;

    /**
     * Public Constructor
     *
     * @param context     The context
     * @param tracker     The store of url redirections and clicks
     * @param url         The url to open
     * @param urlTrackers The tracker urls per click event
     * @param adObject    The ad that was clicked
     */
    public RedirectLayout(Context context, TrackingStore tracker, String url, HashMap<String, List<String>> urlTrackers, BaseModel adObject) {
        super(context);
        this.adObject = adObject;
        this.urlTrackers = urlTrackers;
        this.tracker = tracker;

        // Runs before any WebView exists so clickResources and killOnFocusLost are already set
        // when resources and focus events arrive.
        loadSettings();

        // Kept unmapped because every redirect is stored in the tracker under this original URL,
        // not under realUrl.
        this.url = url;

        /**
         * Get mapping if URL is redirect url or load it as is
         */
        String realUrl = null;
        // With the redirection map on, the page loaded is whatever the store holds for this URL,
        // which shouldOverrideUrlLoading sets to the latest redirect target on an earlier click;
        // handleMarketUrl below tolerates a null result.
        if (AdConfig2.getBoolean("general", AdConfigKey.clickRedirectionMap)) {
            realUrl = tracker.getValue(url);
        } else {
            realUrl = url;
        }

        // If the url is a market url start the appropriate activity and return.
        if (handleMarketUrl(realUrl)) {
            // On this early return there is no WebView, progress bar or orientation listener and
            // click_load is not fired; handleMarketUrl has already called closeRedirect, which
            // asks the host to finish.
            return;
        }

        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {

            // Counts finished page loads so that click_finish fires only for the first one.
            private int finishedPages = 0;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logEvent("Funnel|RedirectWebView onPageStarted", url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Only while the last-redirection task has not run yet; each redirect removes the
                // pending post and pushes its firing back by the full timeout.
                if (latestRedirectionTask != null) {
                    //reset and reschedule to wait for tracking
                    removeCallbacks(latestRedirectionTask);
                    postDelayed(latestRedirectionTask, latestRedirectionTimeout);
                }

                logEvent("Funnel|RedirectWebView redirect", url);

                /**
                 * Store the redirection against the initially passed URL
                 */
                tracker.setValue(RedirectLayout.this.url, url);

                // Returning true keeps the WebView from loading a market URL that was just opened
                // externally; any other URL loads normally in the WebView.
                return handleMarketUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the failing URL is handed to an external activity via
                // ACTION_VIEW and the redirect closes; if no activity can take it the exception is
                // logged and the layout stays open.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl)));
                    closeRedirect();
                } catch (Exception e) {
                    EventLogger.logWithThrowable(LogLevel.ERROR, "RedirectFragment | Could not start redirect Activity", e, "url", failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (finishedPages < 1) {
                    trackEvent(clickPrefix + "finish");
                }
                finishedPages++;
                // Every finished page hides the spinner and removes the ad from the click counter,
                // not just the first.
                progressBar.setVisibility(View.GONE);
                cancelTracking();
                logEvent("Funnel|RedirectWebView Finished", url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                trackResourceLoad(url);
            }

        });

        webView.loadUrl(realUrl);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner is 60 dp square, converted to pixels for this context and centred by the
        // rule below.
        LayoutParams progressBarParams = new LayoutParams(VastUtils.dpToPx(60f, context),VastUtils.dpToPx(60f, context));
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.setBackgroundColor(Color.WHITE);
        this.addView(progressBar,progressBarParams);
        this.addView(webView);

        this.setContentDescription("RedirectLayout");

        // The WebView must hold focus for the key listener set below to receive the back key.
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();

        webView.setOnKeyListener(this);
        this.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // An orientation change tears down the WebView but does not call finishRedirect, so the
        // host activity or fragment is not closed here.
        orientationListener = new OrientationListener(context) {
            @Override
            void handleOrientationChange(int orientation) {
                logEvent("Funnel|RedirectWebView_orientationChanged_"+orientation, "");
                releaseWebView();
            }
        };

        // Fired only after the WebView path is set up, so a URL handled as a market link never
        // produces click_load.
        trackEvent(clickPrefix + "load");
        logEvent("Funnel|RedirectWebView load", url);
    }

    /**
     * Listen for back.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts on the key release only, so one back press closes once; returning true consumes the
        // event and keeps it from reaching the host.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            logEvent("Funnel|RedirectWebView_KEYCODE_BACK", "");
            try {
                closeRedirect();
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    /**
     * Releases the WebView and finishes the redirect.
     */
    void closeRedirect() {
        // releaseWebView skips parts that are already null, so calling closeRedirect twice only
        // repeats finishRedirect.
        releaseWebView();
        finishRedirect();
    }

    /**
     * Handle market url.
     * If url is pointing to market then start market activity and close redirection fragment.
     *
     * @return true if intent for market url was fired
     */
    boolean handleMarketUrl(String url) {
        // Null, non-market and unresolvable URLs return false and leave loading to the caller;
        // only a market URL some activity can handle fires click_market, is opened externally and
        // closes the redirect.
        if (url != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (VastUtils.isMarketUrl(url) && VastUtils.canResolveIntent(getContext(),intent)) {
                trackEvent(clickPrefix + "market");
                this.getContext().startActivity(intent);
                closeRedirect();
                return true;
            }
        }
        return false;
    }

    void trackEvent(String event) {
        // Events with no entry in the map are ignored; otherwise the event's whole URL list is
        // passed to VastUtils for firing.
        if (urlTrackers != null && urlTrackers.containsKey(event)) {
            VastUtils.fireTrackingUrls(urlTrackers.get(event));
        }
    }

    /**
     * Loads the debug settings from the config
     */
    protected void loadSettings() {
        // Any error is swallowed: values read before it stay in effect, the rest keep their
        // defaults of no resource logging and no close on focus loss.
        try {
            JSONObject settings = AdConfig2.getJson("general", AdConfigKey.debug);
            if (settings != null) {

                if (settings.has("clickResources")) {
                    clickResources = new ArrayList<String>();
                    JSONArray sClickResources = settings.getJSONArray("clickResources");
                    int length = sClickResources.length();
                    for (int i = 0; i < length; i++) {
                        clickResources.add(sClickResources.getString(i));
                    }
                }

                if (settings.has("killOnFocusLost")) {
                    killOnFocusLost = settings.getBoolean("killOnFocusLost");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Log specific resources loaded on WebView
     */

    void trackResourceLoad(String url) {
        if (clickResources != null) {
            for (final String match : clickResources) {
                // Plain substring match; a URL matching several patterns is logged once per match.
                if (url.contains(match)) {
                    logEvent("Funnel|RedirectWebView Resource",url);
                }
            }
        }
    }

    /**
     * Cancels tracking when focus is lost and closes the redirect if configured so
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only losing focus is handled; regaining it does nothing.
        if (!hasWindowFocus) {
            logEvent("Funnel|RedirectWebView_onWindowFocusChanged_false","");

            // Runs even when killOnFocusLost is false, so the ad leaves the click counter while
            // the layout stays open.
            cancelTracking();

            if (killOnFocusLost) {
                closeRedirect();
            }
        }
    }

    /**
     * Destroy WebView and stop listening for orientation changes
     */
    void releaseWebView() {
        logEvent("Funnel|RedirectWebView_stopLoading","");
        cancelTracking();
        // Null after an earlier release or when the constructor returned early for a market URL.
        if (webView != null) {
            try {
                removeView(webView);
                // The page is replaced with about:blank before stopping and destroying, so the
                // landing page is no longer shown once teardown starts.
                webView.loadUrl("about:blank");
                webView.stopLoading();
                if (Build.VERSION.SDK_INT > 11) {
                    webView.onPause();
                }
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.destroy();
            } catch (Exception e) {
                EventLogger.logWithThrowable(LogLevel.ERROR, "RedirectFragment_stopLoading", e);
            }
            // Cleared even if teardown threw, so later calls skip it and logEvent reports an empty
            // webview id.
            webView = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    /**
     * Remove adObject from click counter
     */
    void cancelTracking() {
        // Nothing is removed when no ad was passed in; otherwise the entry keyed by adObject.b()
        // is dropped.
        if (adObject != null) {
            tracker.getClickCounter().remove(adObject.b());
        }
    }

    void logEvent(String eventName, String url) {
        // Tags each entry with this layout's and the WebView's hash codes so events from different
        // redirects can be told apart; the WebView id is empty once it has been released.
        EventLogger.logEvent(true, LogLevel.DEBUG, eventName, null, "Redirect", Integer.toString(this.hashCode()), "webview", webView != null ? Integer.toString(webView.hashCode()) : "", "url", url);
    }

    /**
     * Concrete implementation of operation what to do on finish
     */
    abstract void finishRedirect();
}
