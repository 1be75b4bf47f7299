/*
 * Stand-in of the IAB Open Measurement SDK (partner build com.iab.omid.library.intowow) for this
 * project: only the members the project calls. It measures nothing; an ad session keeps the
 * calls made on it so that a run can be checked. Not the SDK's own code.
 */
package com.iab.omid.library.intowow.adsession;

/** Who sends the impression and the video events. */
public final class AdSessionConfiguration {
    public final Owner impressionOwner;
    public final Owner videoEventsOwner;
    public final boolean isolateVerificationScripts;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolate) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
        this.isolateVerificationScripts = isolate;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        if (impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner == null ? Owner.NONE : videoEventsOwner, isolateVerificationScripts);
    }
}
