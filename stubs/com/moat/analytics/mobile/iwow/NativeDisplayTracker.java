/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Tracks a native image ad view, with the ad ids as parameters. */
public class NativeDisplayTracker extends MoatTrackerBase {
    public final View view;
    public final Map<String, String> params;

    NativeDisplayTracker(View view, Map<String, String> params) {
        this.view = view;
        this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
    }
}
