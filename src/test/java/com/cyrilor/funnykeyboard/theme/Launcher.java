package com.cyrilor.funnykeyboard.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrilor.funnykeyboard.KeyboardStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The start: does the host's part and no more. Starts the stand-in server, optionally installs
 * the stand-in keyboard, then either starts the manifest's launcher activity and follows the
 * activities it starts, or delivers one broadcast to the manifest's receivers. Each screen's
 * activity and visible text are printed and a PNG is saved under the build folder's screens/
 * (launch.screens). Options (system properties, see README.md): launch.keyboard,
 * launch.keyboardVersion, launch.action, launch.data, launch.type, launch.extras, launch.steps,
 * launch.wait, launch.overlay, launch.wifi, launch.portal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private Activity current;
    private int shots;
    private String lastSignature = "";
    private String lastName;
    private int toastsSeen;
    private final File dir = new File(System.getProperty("launch.screens", "target/screens"));

    /** Before the application starts, so its start-up reports reach the stand-in server too. */
    @BeforeClass
    public static void server() {
        System.out.println("stand-in server: " + StandInServer.start());
    }

    @Test
    public void start() throws Exception {
        AppTestSupport.pauseFrames();
        dir.mkdirs();
        // a device's shared storage is mounted (the grid's gif and video downloads check it)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String keyboard = System.getProperty("launch.keyboard", "none");
        if (!"none".equals(keyboard)) {
            KeyboardStandIn.install(Integer.getInteger("launch.keyboardVersion", 100), keyboard);
            System.out.println("stand-in keyboard installed: " + keyboard);
        }
        if (Boolean.getBoolean("launch.overlay")) {
            // the user allowed the app to display over other apps (the scenery dialogs need it)
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        }
        if (System.getProperty("launch.wifi") != null) {
            // the device is on this Wi-Fi network
            android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID(System.getProperty("launch.wifi"));
            shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        }
        if ("off".equals(System.getProperty("launch.portal"))) {
            portal(false);
        }
        String action = System.getProperty("launch.action");
        if (action != null) {
            broadcast(action, System.getProperty("launch.data"), System.getProperty("launch.extras", ""));
        } else {
            Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            show(Robolectric.buildActivity(activityClass(main.getComponent()), main).setup());
        }
        run();
        for (String step : System.getProperty("launch.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
                run();
            }
        }
        report();
    }

    /** Runs the clock for launch.wait ms (default 4000), following started activities. */
    private void run() throws Exception {
        long wait = Long.getLong("launch.wait", 4000);
        for (long t = 0; t < wait; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            follow();
        }
        capture();
    }

    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName c = next.getComponent();
            if (c == null || !app.getPackageName().equals(c.getPackageName())) {
                System.out.println("-> started outside the app: " + next + (next.getData() != null ? " " + next.getData() : ""));
                continue;
            }
            System.out.println("-> started " + c.getClassName());
            Class<? extends Activity> cls = activityClass(c);
            ActivityController<? extends Activity> existing = controllers.get(cls);
            if (existing != null && !existing.get().isFinishing() && !existing.get().isDestroyed()) {
                capture();
                if (current != existing.get()) {
                    pauseCurrent();
                }
                existing.newIntent(next);
                if (current != existing.get()) {
                    existing.restart().resume();
                }
                current = existing.get();
            } else {
                capture();
                pauseCurrent();
                show(Robolectric.buildActivity(cls, next).setup());
            }
            shadowOf(Looper.getMainLooper()).idle();
            capture();
        }
        if (current != null && current.isFinishing()) {
            capture();
            ActivityController<? extends Activity> c = controllers.remove(current.getClass());
            if (c != null) {
                c.pause().stop().destroy();
            }
            current = null;
            for (ActivityController<? extends Activity> back : controllers.values()) {
                current = back.get();
            }
            if (current != null) {
                controllers.get(current.getClass()).restart().resume();
                System.out.println("<- back to " + current.getClass().getName());
            } else {
                System.out.println("(no activity left)");
            }
        }
    }

    private void pauseCurrent() {
        if (current != null && !current.isFinishing()) {
            controllers.get(current.getClass()).pause().stop();
        }
    }

    private void show(ActivityController<? extends Activity> c) {
        controllers.put(c.get().getClass(), c);
        current = c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName c) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(c.getClassName());
    }

    private void step(String step) throws Exception {
        System.out.println("## step " + step);
        String[] p = step.split(":", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            case "click":
                View v = findView(arg);
                if (v == null) {
                    System.out.println("   no view with id " + arg);
                } else {
                    v.performClick();
                }
                break;
            case "back":
                current.onBackPressed();
                break;
            case "keyboard":
                if (!installed(KeyboardStandIn.PKG)) {
                    KeyboardStandIn.install(Integer.getInteger("launch.keyboardVersion", 100), arg);
                } else {
                    KeyboardStandIn.setImeState(arg);
                }
                break;
            case "resume":
                controllers.get(current.getClass()).pause().stop().restart().resume();
                break;
            case "home":
                app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                break;
            case "broadcast":
                String[] b = arg.split(" ", 2);
                broadcast(b[0], null, b.length > 1 ? b[1] : "");
                break;
            case "pull":
                // the user pulls the recommended themes' list up at its end, for more (it offers no refresh)
                if (!"up".equals(arg)) {
                    System.out.println("   unknown step " + step);
                    break;
                }
                ListView list = (ListView) findView("list_view");
                list.setSelection(list.getCount() - 1);
                AppTestSupport.run();
                drag(findView("pull_to_refresh_layout"), 600, 100);
                break;
            case "portal":
                portal(!"off".equals(arg));
                break;
            case "notification":
                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                List<Notification> all = shadowOf(nm).getAllNotifications();
                if (all.isEmpty()) {
                    System.out.println("   no notification to tap");
                } else {
                    Intent tap = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
                    System.out.println("   tapping " + all.get(all.size() - 1).extras.get(Notification.EXTRA_TITLE));
                    app.startActivity(new Intent(tap).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            default:
                System.out.println("   unknown step " + step);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The stand-in theme portal answers, or drops every request unanswered (as with no network). */
    private static void portal(boolean on) throws Exception {
        if (on) {
            java.lang.reflect.Method register = Class.forName("standin.ThemePortal").getDeclaredMethod("register");
            register.setAccessible(true);
            register.invoke(null);
        } else {
            StandInServer.route("/portal/theme/get.do", ex -> ex.close());
        }
    }

    private boolean installed(String pkg) {
        try {
            app.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private View findView(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null) {
            return d.getWindow().getDecorView().findViewById(id);
        }
        return current == null ? null : current.getWindow().getDecorView().findViewById(id);
    }

    /** Delivers action (data uri, extras "k=v;k2=v2") to the manifest's receivers, as Android does. */
    private void broadcast(String action, String data, String extras) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        if (System.getProperty("launch.type") != null) {
            intent.setDataAndType(intent.getData(), System.getProperty("launch.type"));
        }
        for (String kv : extras.split(";")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                String key = kv.substring(0, i).trim();
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(kv.substring(i + 1).trim()));
                } else {
                    intent.putExtra(key, kv.substring(i + 1).trim());
                }
            }
        }
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        System.out.println("broadcast " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        for (ResolveInfo r : receivers) {
            System.out.println("   to " + r.activityInfo.name);
        }
        AppTestSupport.deliver(intent);
    }

    /** Prints the screen and saves its PNG when it differs from the last one. */
    private void capture() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if ((current == null || current.isDestroyed()) && dialogRoot == null) {
            return;
        }
        // a dialog over other apps (no activity of the app) is drawn alone
        boolean overlayOnly = current == null || current.isDestroyed();
        View root = overlayOnly ? dialogRoot : current.getWindow().getDecorView();
        for (int i = 0; i < 10 && root.getWidth() == 0; i++) {
            AppTestSupport.run();
        }
        // No display draws here, so view animations (a page's fade-in) would stay at their first
        // frame: the clock has run on, so they are ended as the display would have ended them.
        if (endAnimations(root)) {
            AppTestSupport.run();
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        if (dialogRoot != null && !overlayOnly) {
            texts.add("[dialog]");
            collect(dialogRoot, texts);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        String screen = overlayOnly ? "overlay" : current.getClass().getName();
        String signature = screen + texts;
        // the same screen again: its PNG is drawn anew (animations have run on), nothing printed
        if (!signature.equals(lastSignature)) {
            lastSignature = signature;
            shots++;
            lastName = String.format("%02d-%s.png", shots, overlayOnly ? "overlay" : current.getClass().getSimpleName());
            System.out.println("== screen " + shots + ": " + screen + " -> " + new File(dir, lastName));
            for (String t : texts) {
                System.out.println("   " + t);
            }
        }
        String name = lastName;
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null && !overlayOnly) {
            canvas.save();
            canvas.translate((w - dialogRoot.getWidth()) / 2f, (h - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean endAnimations(View v) {
        boolean ended = false;
        if (v.getAnimation() != null) {
            v.clearAnimation();
            ended = true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ended |= endAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
        return ended;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void report() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        System.out.println("stand-in server received:");
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            String line = r.toString();
            System.out.println("   " + (line.length() > 240 ? line.substring(0, 240) + "..." : line));
        }
    }
}
