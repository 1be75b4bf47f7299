package com.google.android.gms.common;

/**
 * Stand-in of Google Play services' GooglePlayServicesNotAvailableException for this project. Not the real
 * library.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services NotAvailable: " + errorCode);
        this.errorCode = errorCode;
    }
}
