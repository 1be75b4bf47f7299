package com.cyrilor.funnykeyboard.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import standin.StatsServer;

/**
 * The host's part that the tests and the start share: waiting for what the app does on other
 * threads (network answers, reports), broadcasts, alarms and the surfaces of video views.
 */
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

    /** Sends a broadcast (as a device delivers it: ShadowDeviceBroadcasts) and runs the main looper. */
    public static void deliver(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        run();
    }

    /** When each wall-clock alarm falls due on the host's clock, which runs on while the wall clock stands nearly still. */
    private static final Map<ShadowAlarmManager.ScheduledAlarm, Long> wallAlarms = new WeakHashMap<>();

    private static long dueAt(ShadowAlarmManager.ScheduledAlarm alarm) {
        if (alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
            return alarm.triggerAtTime;
        }
        return wallAlarms.computeIfAbsent(alarm, a -> SystemClock.elapsedRealtime() + a.triggerAtTime - System.currentTimeMillis());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** Delivers the AlarmManager alarms that have fallen due, as a device does (a repeating one is set again). */
    public static void deliverDueAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (dueAt(alarm) <= SystemClock.elapsedRealtime()) {
                alarms().fireAlarm(alarm);
            }
        }
    }

    /** Runs the main looper for ms, delivering each alarm as it falls due. */
    public static void runClock(long ms) {
        long end = SystemClock.elapsedRealtime() + ms;
        for (long now; (now = SystemClock.elapsedRealtime()) < end; ) {
            long next = end;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                next = Math.min(next, Math.max(now, dueAt(alarm)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(next - now));
            deliverDueAlarms();
        }
    }

    /** The views that have their surface: a SurfaceView's holder, a TextureView's texture. */
    private static final Map<View, Object> surfaced = new WeakHashMap<>();

    /**
     * As a device's windows do: each shown SurfaceView and TextureView under the roots gets its
     * surface (the video views play once it exists), one no longer shown loses it; a video source
     * plays as a placeholder clip of 10 s.
     */
    public static void surfaces(View... roots) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        for (View view : new ArrayList<>(surfaced.keySet())) {
            if (!view.isShown() || !view.isAttachedToWindow()) {
                Object surface = surfaced.remove(view);
                if (view instanceof SurfaceView) {
                    for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) surface).getCallbacks())) {
                        callback.surfaceDestroyed((SurfaceHolder) surface);
                    }
                } else if (((TextureView) view).getSurfaceTextureListener() != null) {
                    ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureDestroyed((SurfaceTexture) surface);
                }
            }
        }
        for (View root : roots) {
            if (root != null) {
                createSurfaces(root);
            }
        }
    }

    private static void createSurfaces(View v) {
        if (v.isShown() && v.isAttachedToWindow() && !surfaced.containsKey(v)) {
            if (v instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
                surfaced.put(v, holder);
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                }
            } else if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
                SurfaceTexture texture = new SurfaceTexture(0);
                surfaced.put(v, texture);
                ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(texture, v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                createSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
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

    /** Forgets an earlier test's update-guide dialog: its receiver went with that test's application. */
    public static void forgetUpdateGuideDialog() throws ReflectiveOperationException {
        java.lang.reflect.Field f = lornevia.theme.UpdateGuideManager.class.getDeclaredField("dialog");
        f.setAccessible(true);
        f.set(lornevia.theme.UpdateGuideManager.getInstance(), null);
    }

    /**
     * Frames only as the clock is run (idleFor): the splash gif and the apply button's shimmer
     * animate forever, and Robolectric's default vsync would keep idle() from ever returning.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }
}
