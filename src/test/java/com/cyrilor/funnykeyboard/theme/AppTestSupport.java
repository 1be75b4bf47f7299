package com.cyrilor.funnykeyboard.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import org.json.JSONObject;

import java.util.function.Supplier;

import standin.StatsServer;

/** Waiting for what the app does on other threads (network answers, reports). */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Runs the main looper until what returns non-null (or true), for at most about 5 s (counted in
     * sleeps: Robolectric's clock stands still).
     */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; ; i++) {
            run();
            T value = what.get();
            if ((value != null && !Boolean.FALSE.equals(value)) || i == 500) {
                return value;
            }
            Thread.sleep(10);
        }
    }

    /** The data of the newest stats record under key whose data has field=value, or null after 5 s. */
    public static JSONObject awaitReport(String key, String field, Object value) throws InterruptedException {
        return await(() -> {
            java.util.List<String> all = StatsServer.records();
            for (int i = all.size() - 1; i >= 0; i--) {
                try {
                    JSONObject r = new JSONObject(all.get(i));
                    JSONObject data = r.optJSONObject("data");
                    if (key.equals(r.optString("key")) && data != null && String.valueOf(value).equals(data.optString(field))) {
                        return data;
                    }
                } catch (org.json.JSONException e) {
                    // not a record
                }
            }
            return null;
        });
    }

    /** The number of stats records once no more arrive for 300 ms (reports still in flight land). */
    public static int settledRecordCount() throws InterruptedException {
        int last = -1;
        int now = StatsServer.records().size();
        while (now != last) {
            last = now;
            for (int i = 0; i < 15; i++) {
                run();
                Thread.sleep(20);
            }
            now = StatsServer.records().size();
        }
        return now;
    }

    /**
     * Sends a broadcast as Android delivers it: Robolectric registers the manifest's receivers
     * without their data filters, so an intent with data (package:...) also goes to each manifest
     * receiver the package manager resolves, by name.
     */
    public static void deliver(Intent intent) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (intent.getData() != null) {
            for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                app.sendBroadcast(new Intent(intent).setComponent(
                        new ComponentName(r.activityInfo.packageName, r.activityInfo.name)));
            }
        }
        app.sendBroadcast(intent);
        run();
    }

    /**
     * Runs the main looper for one frame's time: with frames paused, a view waiting for its
     * layout holds back the main looper's messages until a frame passes.
     */
    public static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
    }

    /**
     * Forgets the process-wide link to the keyboard's theme service: Robolectric runs every test
     * in one process, each with a new application and a new stand-in keyboard.
     */
    public static void forgetKeyboardService() throws ReflectiveOperationException {
        java.lang.reflect.Field f = lornevia.theme.ThemeServiceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Forgets the process-wide ad controllers of the app's pages (AdControllerRegistry), as above. */
    public static void forgetAdControllers() throws ReflectiveOperationException {
        java.lang.reflect.Field f = lornevia.theme.AdControllerRegistry.class.getDeclaredField("controllers");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /**
     * Frames only as the clock is run (idleFor): the splash gif and the apply button's shimmer
     * animate forever, and Robolectric's default vsync would keep idle() from ever returning.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }
}
