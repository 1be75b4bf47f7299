package com.mopub.common;

/**
 * Stand-in of MoPub's AdFormat for this project. Not the real SDK.
 */
public enum AdFormat {
    NATIVE, BANNER
}
