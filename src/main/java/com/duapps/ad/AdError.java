package com.duapps.ad;

/**
 * An error of the ad SDK: a code and a message. The shared instances are the codes the SDK's
 * caches report (1000 no network, 1001 no fill, 2001 internal, 3000 time-out, 3001 unknown).
 */
public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal Error");
    public static final AdError TIME_OUT_ERROR = new AdError(3000, "Time Out");
    public static final AdError UNKNOW_ERROR = new AdError(3001, "unknow error");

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
        return errorCode + " " + errorMessage;
    }
}
