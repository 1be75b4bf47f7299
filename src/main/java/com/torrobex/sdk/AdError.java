package com.torrobex.sdk;

/**
 * Why an ad request failed: a public error code (100 network, 101 server, 102 internal, 103 no
 * fill, 104 SDK not ready, 105 time-out, 107 not serving, 108 hibernating, 109 no storage, 110 no
 * context, 111 render error, 112 cancelled) and its message.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError(" + errorCode + ", " + errorMessage + ")";
    }
}
