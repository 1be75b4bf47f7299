/*
 * Stand-in of the Moat analytics SDK (partner build com.moat.analytics.mobile.iwow, obfuscated
 * member names) for this project: only the members the project calls. It measures nothing; it
 * keeps what it is told so that a run can be checked. Not the SDK's own code.
 */
package com.moat.analytics.mobile.iwow;

import android.app.Application;

/** The SDK singleton: started once with the application, then given the display partner code. */
public class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();

    private Application application;
    private boolean debug;
    private String partnerCode;

    public static MoatAnalytics a() {
        return INSTANCE;
    }

    /** Starts the SDK for the application (only the first call counts). */
    public synchronized void a(MoatOptions options, Application app) {
        if (application == null && app != null) {
            application = app;
            debug = options != null && options.a;
        }
    }

    /** Sets the partner code used for display ads. */
    public synchronized void a(String displayPartnerCode) {
        partnerCode = displayPartnerCode;
    }

    public synchronized boolean isStarted() {
        return application != null;
    }

    public synchronized String getPartnerCode() {
        return partnerCode;
    }
}
