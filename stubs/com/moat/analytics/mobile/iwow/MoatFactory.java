/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Makes the trackers; every tracker made is kept in trackers, newest last. */
public class MoatFactory {
    public static final List<MoatTrackerBase> trackers = Collections.synchronizedList(new ArrayList<MoatTrackerBase>());

    public static MoatFactory a() {
        return new MoatFactory();
    }

    public WebAdTracker a(WebView webView) {
        return keep(new WebAdTracker(webView));
    }

    public NativeDisplayTracker a(View view, Map<String, String> params) {
        return keep(new NativeDisplayTracker(view, params));
    }

    public ReactiveVideoTracker a(ReactiveVideoTrackerPlugin plugin) {
        return keep(new ReactiveVideoTracker(plugin.partnerCode));
    }

    private static <T extends MoatTrackerBase> T keep(T tracker) {
        trackers.add(tracker);
        return tracker;
    }
}
