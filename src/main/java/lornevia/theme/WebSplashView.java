/*
 * Splash ad that renders HTML from the ad's TAG text in a WebView, covered by a white overlay and
 * progress bar while pages load. WebSplashClient marks loading when a page starts and, when a page
 * finishes, schedules timeoutRunnable for 1 s later. If no load is in progress when it runs, the
 * overlay is hidden and timedOut is set. From then on, each URL the page tries to load counts as a
 * click and opens through an external intent instead of in the WebView. release waits for the
 * WebView to be destroyed before running the superclass release.
 */
package lornevia.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WebSplashView extends AdView2 {
    protected WebView webView = null;
    protected View overlayView3 = null;
    protected ProgressBar progressBar = null;
    protected WebViewHelper webController = null;
    protected boolean resumed = false;
    protected boolean pageLoading = false;
    /**
     * Set by timeoutRunnable and never cleared in this class, so once the page has settled, all
     * later navigation goes through openExternal.
     */
    protected boolean timedOut = false;

    // Runs after a page finished loading; from then on, URL loads are opened externally
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // If a page started within the last second, pageLoading is still true, so this run
            // does nothing; the next page finish schedules it again.
            if (!pageLoading) {
                timedOut = true;
                setOverlayVisibility(8);
                createSizeRect();
            }
        }
    };

    @Override
    public void release() {
        // The superclass release runs only in the destroy callback, through getTrackingUrl, so it
        // always follows the WebView teardown.
        this.webController.destroyWebView(this.mainHandler, this.webView, new WebViewDestroyListener() {
            @Override
            public void onDestroyed() {
                getTrackingUrl();
            }
        });
    }

    private void getTrackingUrl() {
        this.webView = null;
        super.release();
    }

    public WebSplashView(Context context, ViewType viewType, AdData2 adData, AdEventSink adController) {
        super(context, viewType, adData, adController);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void bindViewableView(ViewableRelativeLayout contentView) {
        super.bindViewableView(contentView);
        this.webController = new WebViewHelper();
        contentView.setBackgroundColor(-16777216);
        int width = getContentWidth();
        int height = getContentHeight();
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The TAG item must be a TextAdItem; its text is the HTML page loaded below.
        String withPayloads = ((TextAdItem) this.adData.getItem(AdField.TAG)).getText();
        this.webView = new WebView(this.context);
        WebSettings settings = this.webView.getSettings();
        this.webController.configureWebSettings(settings);
        this.webView.setWebViewClient(new WebSplashClient(this));
        this.webView.setLayoutParams(webViewLayoutParams);
        this.webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 17) {
            // Lets media in the page play without a user gesture on API 17 and above.
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        this.webView.loadDataWithBaseURL(null, withPayloads, "text/html", "utf-8", null);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        contentView.addView(this.webView);
        this.overlayView3 = new View(this.context);
        this.overlayView3.setBackgroundColor(-1);
        this.overlayView3.setLayoutParams(webViewLayoutParams);
        // Added after the WebView so the white overlay covers it; the progress bar, added last,
        // sits above both and starts hidden.
        contentView.addView(this.overlayView3);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.progressBar = new ProgressBar(this.context);
        this.progressBar.setId(10001);
        this.progressBar.setLayoutParams(progressLayoutParams);
        this.progressBar.setVisibility(8);
        contentView.addView(this.progressBar);
    }

    protected boolean handleUrl(WebView view, String url) {
        // Any navigation cancels a pending timeoutRunnable, so the settle timer restarts from the
        // next page finish.
        this.mainHandler.removeCallbacks(this.timeoutRunnable);
        boolean timedOutAndHandled = false;
        // Before the timeout, returning false lets the WebView load the URL itself; afterwards the
        // URL is reported as a click, opened externally and kept out of the WebView by returning
        // true.
        if (this.timedOut) {
            this.clickListener.onClick(view);
            openExternal(url);
            timedOutAndHandled = true;
        }
        return timedOutAndHandled;
    }

    private void openExternal(String url) {
        try {
            Uri uri = Uri.parse(url.indexOf("http") == -1 ? "http://" + url : url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure to start the activity, such as no app to handle the URI, is swallowed,
            // so the click is still reported but nothing opens.
            this.context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Empty hook that timeoutRunnable calls after hiding the overlay; subclasses can override it.
     */
    protected void createSizeRect() {
    }

    protected void setOverlayVisibility(int visibility) {
        // The null checks allow calls before bindViewableView has created these views.
        if (this.overlayView3 != null) {
            this.overlayView3.setVisibility(visibility);
        }
        if (this.progressBar != null) {
            this.progressBar.setVisibility(visibility);
        }
    }

    @Override
    public boolean onResume() {
        // Lifecycle calls reach the WebView only when the superclass accepts the transition, and
        // resumed follows the last accepted one.
        if (!super.onResume()) {
            return false;
        }
        this.resumed = true;
        this.webController.invokeLifecycle(this.webView, "onResume");
        return true;
    }

    @Override
    public boolean onPauseAd() {
        if (!super.onPauseAd()) {
            return false;
        }
        this.resumed = false;
        this.webController.invokeLifecycle(this.webView, "onPause");
        return true;
    }

    @Override
    public int getLayoutId() {
        return getContentWidth();
    }

    @Override
    public int getLayoutRes() {
        return getContentHeight();
    }

    @Override
    public View getContainerView() {
        // Returns null once release has completed.
        return this.webView;
    }
}
