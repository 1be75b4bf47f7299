package com.google.android.gms.common;

/**
 * Stand-in of Google Play services' GooglePlayServicesRepairableException for this project. Not the real
 * library.
 */
public class GooglePlayServicesRepairableException extends Exception {
    public final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode) {
        super("Google Play services Repairable: " + connectionStatusCode);
        this.connectionStatusCode = connectionStatusCode;
    }
}
