package com.duapps.ad.base;

import android.content.Context;

/**
 * The SDK's global hooks. c observes interstitial shows and clicks when the host app sets it; it
 * is null otherwise.
 */
public final class DuAdNetwork {

    public static InterstitialObserver c;

    private DuAdNetwork() {
    }

    public interface InterstitialObserver {
        /** An interstitial of sid is shown. */
        void a(int sid);

        /** An interstitial of sid was clicked. */
        void a(Context context, int sid);
    }
}
