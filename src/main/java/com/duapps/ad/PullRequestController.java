package com.duapps.ad;

import android.content.Context;
import android.util.SparseArray;

import lornevia.theme.PriorityAdController;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one ad controller per sid for the whole process, so that every DuNativeAd of a sid shares
 * its caches, and hands each controller the priority the strategy pull stores for its sid.
 */
public class PullRequestController {

    private static final Map<Context, PullRequestController> INSTANCES = new WeakHashMap<Context, PullRequestController>();

    private final Context context;
    private final SparseArray<PriorityAdController> controllers = new SparseArray<PriorityAdController>();

    private PullRequestController(Context context) {
        this.context = context;
    }

    /** One per application. */
    public static synchronized PullRequestController getInstance(Context context) {
        Context app = context.getApplicationContext();
        PullRequestController instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new PullRequestController(app);
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    /** The controller of sid, made on first use with the given cache size. */
    public synchronized PriorityAdController getController(int sid, int cacheSize) {
        PriorityAdController controller = controllers.get(sid);
        if (controller == null) {
            controller = new PriorityAdController(context, sid, cacheSize);
            controllers.put(sid, controller);
        }
        return controller;
    }

    /** Called by the strategy pull when a sid's priority list changed. */
    public synchronized void updatePriorityChange(int sid, String[] priority) {
        PriorityAdController controller = controllers.get(sid);
        if (controller != null) {
            controller.setPriority(priority);
        }
    }
}
