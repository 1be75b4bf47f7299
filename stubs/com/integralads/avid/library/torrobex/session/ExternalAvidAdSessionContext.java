/*
 * Stand-in of the IAS Avid SDK (partner build com.integralads.avid.library.torrobex) for this
 * project: only the members the project calls. It measures nothing; a session keeps the calls
 * made on it so that a run can be checked. Not the SDK's own code.
 */
package com.integralads.avid.library.torrobex.session;

/** The partner version and whether the session's events come later (deferred). */
public class ExternalAvidAdSessionContext {
    public final String partnerVersion;
    public final boolean deferred;

    public ExternalAvidAdSessionContext(String partnerVersion, boolean deferred) {
        this.partnerVersion = partnerVersion;
        this.deferred = deferred;
    }
}
