package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the Facebook Audience Network's AdSettings for this project: keeps the test devices
 * the app names (only its non-production builds do).
 */
public final class AdSettings {
    private static final List<String> TEST_DEVICES = new ArrayList<String>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        TEST_DEVICES.add(deviceIdHash);
    }
}
