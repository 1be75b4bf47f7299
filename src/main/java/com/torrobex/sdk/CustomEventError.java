package com.torrobex.sdk;

/**
 * Why a custom event (an ad of another network run through the SDK) failed: a code (101..105 from
 * the network, 201..205 from the SDK), an optional detail code and a description.
 */
public class CustomEventError {
    private final int errorCode;
    private final int detailCode;
    private final String description;

    public CustomEventError(int errorCode) {
        this(errorCode, 0, null);
    }

    public CustomEventError(int errorCode, String description) {
        this(errorCode, 0, description);
    }

    public CustomEventError(int errorCode, int detailCode, String description) {
        this.errorCode = errorCode;
        this.detailCode = detailCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "CustomEventError(" + errorCode + "," + detailCode + "," + description + ")";
    }
}
