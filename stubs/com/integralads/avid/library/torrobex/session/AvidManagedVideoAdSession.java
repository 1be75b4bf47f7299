/*
 * Stand-in of the IAS Avid SDK (partner build com.integralads.avid.library.torrobex) for this
 * project: only the members the project calls. It measures nothing; a session keeps the calls
 * made on it so that a run can be checked. Not the SDK's own code.
 */
package com.integralads.avid.library.torrobex.session;

import android.app.Activity;
import android.view.View;

import com.integralads.avid.library.torrobex.video.AvidVideoPlaybackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A video ad session: the ad view and obstructions, injected scripts and the events recorded,
 * until endSession. Calls after the end are ignored.
 */
public class AvidManagedVideoAdSession {
    public final ExternalAvidAdSessionContext context;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> scripts = new ArrayList<String>();
    public final List<View> friendlyObstructions = new ArrayList<View>();
    public View adView;
    private boolean ended;
    private final AvidVideoPlaybackListener playbackListener;
    private final AvidDeferredAdSessionListener deferredListener;

    AvidManagedVideoAdSession(ExternalAvidAdSessionContext context) {
        this.context = context;
        this.playbackListener = new AvidVideoPlaybackListener(this);
        this.deferredListener = context.deferred ? new AvidDeferredAdSessionListener(this) : null;
    }

    public AvidVideoPlaybackListener getAvidVideoPlaybackListener() {
        return playbackListener;
    }

    /** Null for a session that is not deferred. */
    public AvidDeferredAdSessionListener getAvidDeferredAdSessionListener() {
        return deferredListener;
    }

    public void registerAdView(View view, Activity activity) {
        if (!ended) {
            adView = view;
        }
    }

    public void unregisterAdView(View view) {
        if (!ended && adView == view) {
            adView = null;
        }
    }

    public void registerFriendlyObstruction(View view) {
        if (!ended && view != null) {
            friendlyObstructions.add(view);
        }
    }

    public void injectJavaScriptResource(String url) {
        if (!ended && url != null) {
            scripts.add(url);
        }
    }

    public void endSession() {
        if (!ended) {
            events.add("end");
            ended = true;
        }
    }

    public boolean isEnded() {
        return ended;
    }

    /** Used by the listeners: an event of an ended session is dropped. */
    public void record(String event) {
        if (!ended) {
            events.add(event);
        }
    }
}
