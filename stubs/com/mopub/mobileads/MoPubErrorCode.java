package com.mopub.mobileads;

/**
 * Stand-in of MoPub's MoPubErrorCode for this project. Not the real SDK.
 */
public enum MoPubErrorCode {
    NO_FILL, NETWORK_INVALID_STATE
}
