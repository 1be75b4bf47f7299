/*
 * Stand-in of the IAS Avid SDK (partner build com.integralads.avid.library.torrobex) for this
 * project: only the members the project calls. It measures nothing; a session keeps the calls
 * made on it so that a run can be checked. Not the SDK's own code.
 */
package com.integralads.avid.library.torrobex.session;

/** Tells a deferred session that the ad is ready. */
public class AvidDeferredAdSessionListener {
    private final AvidManagedVideoAdSession session;

    AvidDeferredAdSessionListener(AvidManagedVideoAdSession session) {
        this.session = session;
    }

    public void recordReadyEvent() {
        session.record("ready");
    }
}
