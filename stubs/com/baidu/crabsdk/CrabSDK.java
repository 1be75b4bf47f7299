package com.baidu.crabsdk;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of Baidu's CrabSDK crash tracker for this project: keeps the last activity and touch
 * events as breadcrumbs and, once initialised, writes an uncaught crash with them to
 * files/crab/crash.txt before handing it to the previous handler. Sends nothing.
 */
public final class CrabSDK {
    private static final int MAX_BREADCRUMBS = 50;
    private static final List<String> BREADCRUMBS = new ArrayList<String>();
    private static String appKey;

    private CrabSDK() {
    }

    public static synchronized void init(final Application app, String key) {
        if (appKey != null) {
            return;
        }
        appKey = key;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                writeCrash(app, e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void doActivityStart(Activity activity) {
        record("start", activity);
    }

    public static void doActivityStop(Activity activity) {
        record("stop", activity);
    }

    public static void onResume(Activity activity) {
        record("resume", activity);
    }

    public static void onPause(Activity activity) {
        record("pause", activity);
    }

    public static void behaviorRecordEvent(MotionEvent event, Activity activity) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            record("touch " + (int) event.getX() + "," + (int) event.getY(), activity);
        }
    }

    /** The recorded events, oldest first. */
    public static synchronized List<String> breadcrumbs() {
        return new ArrayList<String>(BREADCRUMBS);
    }

    private static synchronized void record(String what, Activity activity) {
        if (BREADCRUMBS.size() == MAX_BREADCRUMBS) {
            BREADCRUMBS.remove(0);
        }
        BREADCRUMBS.add(what + " " + activity.getClass().getName());
    }

    private static void writeCrash(Application app, Throwable e) {
        File dir = new File(app.getFilesDir(), "crab");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "crash.txt"), true)) {
            out.write("app key: " + appKey + "\n" + e + "\n");
            for (String b : breadcrumbs()) {
                out.write("  " + b + "\n");
            }
        } catch (IOException ignored) {
            // the crash still reaches the previous handler
        }
    }
}
