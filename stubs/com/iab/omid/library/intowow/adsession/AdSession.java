/*
 * Stand-in of the IAB Open Measurement SDK (partner build com.iab.omid.library.intowow) for this
 * project: only the members the project calls. It measures nothing; an ad session keeps the
 * calls made on it so that a run can be checked. Not the SDK's own code.
 */
package com.iab.omid.library.intowow.adsession;

import android.view.View;

import com.iab.omid.library.intowow.Omid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One measured ad: registered view, friendly obstructions, then start ... finish. The calls made
 * on it (and its events) are kept in events; every session made is kept in sessions.
 */
public final class AdSession {
    public static final List<AdSession> sessions = Collections.synchronizedList(new ArrayList<AdSession>());

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<View> friendlyObstructions = new ArrayList<View>();
    public View adView;
    boolean started;
    boolean finished;
    boolean hasAdEvents;
    boolean hasVideoEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /** Needs an active SDK, as the OM SDK does. */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OMID activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        AdSession session = new AdSession(configuration, context);
        sessions.add(session);
        return session;
    }

    public void registerAdView(View view) {
        if (!finished) {
            adView = view;
        }
    }

    public void addFriendlyObstruction(View view) {
        if (!finished && view != null && !friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
    }

    /** Only the first start counts. */
    public void start() {
        if (!started && !finished) {
            started = true;
            events.add("start");
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            events.add("finish");
        }
    }

    public boolean isStarted() {
        return started && !finished;
    }

    /** An event is taken only from a started, unfinished session. */
    public void record(String event) {
        if (!started || finished) {
            throw new IllegalStateException("AdSession is not started or already finished");
        }
        events.add(event);
    }
}
