/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

import android.webkit.WebView;

/** Tracks an ad shown in a WebView. */
public class WebAdTracker extends MoatTrackerBase {
    public final WebView webView;

    WebAdTracker(WebView webView) {
        this.webView = webView;
    }
}
