package com.duapps.ad;

/**
 * The ad source behind a DuNativeAd: fills its caches, hands out ads, and follows strategy changes.
 */
public interface IDuAdController {

    /** Loads the caches in the background without handing out an ad. */
    void fill();

    /** Hands out one ad, loading first when the caches are empty. */
    void load();

    /** The networks to use, highest priority first. */
    void setPriority(String[] priority);

    void clearCache();

    void destroy();
}
