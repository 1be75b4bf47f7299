package com.facebook.ads;

/**
 * Stand-in of the Audience Network's Ad for this project. Not the real SDK.
 */
public interface Ad {
    String getPlacementId();

    void destroy();
}
