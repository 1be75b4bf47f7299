package com.duapps.ad.base;

import android.app.Application;
import android.content.Context;

import lornevia.theme.ActivityTracker;
import lornevia.theme.AdConfigManager;
import lornevia.theme.AdPriorityHandler;

/**
 * The SDK's start and global hooks. init() takes the host's placement config and starts the
 * strategy pull; c observes interstitial shows and clicks when the host app sets it, null
 * otherwise.
 */
public final class DuAdNetwork {

    public static InterstitialObserver c;

    private DuAdNetwork() {
    }

    /** Called once on the main thread at the host's start, with its placement config. */
    public static void init(Context context, String configJson) {
        Context app = context.getApplicationContext();
        AdConfigManager.getInstance(app).init(configJson);
        ActivityTracker.getInstance().register((Application) app);
        new AdPriorityHandler(app).scheduleRequest();
    }

    public interface InterstitialObserver {
        /** An interstitial of sid is shown. */
        void a(int sid);

        /** An interstitial of sid was clicked. */
        void a(Context context, int sid);
    }
}
