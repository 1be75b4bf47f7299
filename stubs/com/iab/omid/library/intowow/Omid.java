/*
 * Stand-in of the IAB Open Measurement SDK (partner build com.iab.omid.library.intowow) for this
 * project: only the members the project calls. It measures nothing; an ad session keeps the
 * calls made on it so that a run can be checked. Not the SDK's own code.
 */
package com.iab.omid.library.intowow;

import android.content.Context;

/** Activation: sessions can be made only once the SDK is active. */
public final class Omid {
    private static final String VERSION = "1.2.0-intowow";
    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Activates for a matching API version; a null context or another version is refused. */
    public static synchronized boolean activateWithOmidApiVersion(String version, Context context) {
        if (context == null || !VERSION.equals(version)) {
            return false;
        }
        active = true;
        return true;
    }

    public static synchronized boolean isActive() {
        return active;
    }
}
