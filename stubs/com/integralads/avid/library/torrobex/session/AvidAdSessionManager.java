/*
 * Stand-in of the IAS Avid SDK (partner build com.integralads.avid.library.torrobex) for this
 * project: only the members the project calls. It measures nothing; a session keeps the calls
 * made on it so that a run can be checked. Not the SDK's own code.
 */
package com.integralads.avid.library.torrobex.session;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Starts sessions; every session started is kept in sessions, newest last. */
public class AvidAdSessionManager {
    public static final List<AvidManagedVideoAdSession> sessions = Collections.synchronizedList(new ArrayList<AvidManagedVideoAdSession>());

    public static AvidManagedVideoAdSession startAvidManagedVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        if (context == null || sessionContext == null) {
            return null;
        }
        AvidManagedVideoAdSession session = new AvidManagedVideoAdSession(sessionContext);
        sessions.add(session);
        return session;
    }
}
