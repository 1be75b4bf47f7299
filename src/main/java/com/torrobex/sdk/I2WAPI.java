package com.torrobex.sdk;

/**
 * The video-ad SDK's API name: the ad SDK (AdCacheFactory) gives its "i2wb" network a cache only
 * when this class is part of the app.
 */
public final class I2WAPI {
    private I2WAPI() {
    }
}
