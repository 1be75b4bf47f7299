/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a video ad: a(params, duration, view) starts tracking, a(event) reports a playback
 * event, a(volume) the player volume, b() stops.
 */
public class ReactiveVideoTracker extends MoatTrackerBase {
    public final String partnerCode;
    public final Map<String, String> params = new HashMap<String, String>();
    public View view;
    public int duration;

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public boolean a(Map<String, String> adParams, Integer duration, View view) {
        if (adParams != null) {
            params.putAll(adParams);
        }
        this.duration = duration == null ? 0 : duration;
        this.view = view;
        a();
        return true;
    }

    /** Events before the tracking started are dropped, as the SDK does. */
    public void a(MoatAdEvent event) {
        if (tracking && event != null) {
            events.add(event.type + "@" + event.position);
        }
    }

    public void a(Double volume) {
        if (tracking && volume != null) {
            events.add("volume=" + volume);
        }
    }
}
