/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What every tracker does: a() starts tracking, b() stops it; the calls are kept in order. */
public abstract class MoatTrackerBase {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    boolean tracking;

    public void a() {
        tracking = true;
        events.add("start");
    }

    public void b() {
        if (tracking) {
            tracking = false;
            events.add("stop");
        }
    }

    public boolean isTracking() {
        return tracking;
    }
}
