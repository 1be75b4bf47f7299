package com.durtb.mobileads;

/**
 * Stand-in of DU's RTB copy of MoPub's MoPubErrorCode for this project. Not the real SDK.
 */
public enum MoPubErrorCode {
    NO_FILL, NETWORK_INVALID_STATE
}
