package lornevia.theme;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An in-app browser page: a title and domain bar, a progress bar and the web view, whose clients
 * (PageWebViewClient, CustomViewChromeClient) keep them up to date.
 */
class WebPageHost extends LinearLayout {
    final Context context;
    final TextView titleView;
    final TextView domainView;
    final ProgressBarView progressBar;
    final WebView webView;
    final String pageUrl;
    String currentUrl;
    boolean loading;
    boolean urlOverridden;

    WebPageHost(Context context, String pageUrl) {
        super(context);
        this.context = context;
        this.pageUrl = pageUrl;
        this.currentUrl = pageUrl;
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        domainView = new TextView(context);
        domainView.setSingleLine(true);
        domainView.setText(getDomain(pageUrl));
        progressBar = new ProgressBarView(this, context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new CustomViewChromeClient(this));
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(domainView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        webView.loadUrl(pageUrl);
    }

    /**
     * The host part of url, or the url itself when it has none.
     */
    String getDomain(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    /**
     * The page (or a full-screen custom view) finished loading: the progress bar goes.
     */
    void onContentLoaded(View view) {
        progressBar.setVisibility(View.GONE);
    }
}
