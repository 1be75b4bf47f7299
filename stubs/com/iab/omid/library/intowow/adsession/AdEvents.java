/*
 * Stand-in of the IAB Open Measurement SDK (partner build com.iab.omid.library.intowow) for this
 * project: only the members the project calls. It measures nothing; an ad session keeps the
 * calls made on it so that a run can be checked. Not the SDK's own code.
 */
package com.iab.omid.library.intowow.adsession;

/** The session's impression; one AdEvents per session, one impression per session. */
public final class AdEvents {
    private final AdSession session;
    private boolean impression;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null || session.hasAdEvents) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        session.hasAdEvents = true;
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (!impression) {
            session.record("impression");
            impression = true;
        }
    }
}
