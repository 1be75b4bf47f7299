/*
 * Stand-in of Google Play services' ConnectionResult (com.google.android.gms.common) for this
 * project: why a connection to a Play services service failed. Not the SDK's own code.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
