package com.cyrilor.funnykeyboard.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrilor.funnykeyboard.KeyboardStandIn;
import com.dl.shell.video.gif.ShadowGifMovie;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The start: does the host's part and no more. Starts the stand-in server, optionally installs
 * the stand-in keyboard, then either starts the manifest's launcher activity and follows the
 * activities it starts, or delivers one broadcast to the manifest's receivers. As a device, it
 * delivers alarms as they fall due, resolves other apps' screens, gives video views their
 * surfaces, decodes gifs (ShadowGifMovie) and draws frames, so view animations run. Each screen's
 * activity and visible text are printed and a PNG is saved under the build folder's screens/
 * (launch.screens). Options (system properties, see README.md): launch.keyboard,
 * launch.keyboardVersion, launch.action, launch.data, launch.type, launch.extras, launch.steps,
 * launch.wait, launch.overlay, launch.wifi, launch.portal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowGifMovie.class)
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
            // the device is on this Wi-Fi network, the active one
            android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID(System.getProperty("launch.wifi"));
            shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
        }
        otherApps();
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
        if (System.getProperty("launch.wifi") != null) {
            // the Wi-Fi connection comes up once the app runs, as a device announces it
            broadcast(ConnectivityManager.CONNECTIVITY_ACTION, null, "");
            run();
        }
        for (String step : System.getProperty("launch.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
                run();
            }
        }
        report();
    }

    /**
     * Runs the clock for launch.wait ms (default 4000), following started activities; alarms that
     * fall due are delivered, shown video views get their surfaces.
     */
    private void run() throws Exception {
        long wait = Long.getLong("launch.wait", 4000);
        for (long t = 0; t < wait; t += 100) {
            AppTestSupport.runClock(100);
            Thread.sleep(10);
            follow();
            List<View> roots = windows();
            roots.add(current != null && !current.isDestroyed() ? current.getWindow().getDecorView() : null);
            for (View root : roots) {
                frame(root);
            }
            AppTestSupport.surfaces(roots.toArray(new View[0]));
        }
        capture();
    }

    /**
     * The other apps' screens a device has for the app's intents: the input-method settings, the
     * store (market: links and its web pages), a browser, the share chooser.
     */
    private void otherApps() {
        otherApp("com.android.settings", "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity",
                filter(Settings.ACTION_INPUT_METHOD_SETTINGS));
        IntentFilter store = filter(Intent.ACTION_VIEW, "market", "https");
        store.addDataAuthority("details", null);
        store.addDataAuthority("play.google.com", null);
        otherApp("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity", store);
        // no Play services beside it (the stand-ins have none): its advertising-id service doesn't bind
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        otherApp("com.android.browser", "com.android.browser.BrowserActivity", filter(Intent.ACTION_VIEW, "http", "https"));
        otherApp("android", "com.android.internal.app.ChooserActivity", filter(Intent.ACTION_CHOOSER));
    }

    private static IntentFilter filter(String action, String... schemes) {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            f.addCategory(Intent.CATEGORY_BROWSABLE);
            f.addDataScheme(scheme);
        }
        return f;
    }

    private void otherApp(String pkg, String activity, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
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
                if (!arg.matches("\\d{1,18}")) {
                    System.out.println("   unknown step " + step);
                    break;
                }
                AppTestSupport.runClock(Long.parseLong(arg));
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
                // broadcast:ACTION [data=URI] [k=v;k2=v2]
                String[] b = arg.split(" ", 2);
                String rest = b.length > 1 ? b[1].trim() : "";
                String data = null;
                if (rest.startsWith("data=")) {
                    String[] d = rest.split(" ", 2);
                    data = d[0].substring(5);
                    rest = d.length > 1 ? d[1] : "";
                }
                broadcast(b[0], data, rest);
                break;
            case "usage":
                // the app comes to the front (the usage events an app with usage access reads)
                UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
                shadowOf(usm).addEvent(arg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
                break;
            case "item":
                // item:VIEW_ID:N taps the list's or the pager's item at position N
                String[] item = arg.split(":");
                if (item.length != 2 || !item[1].matches("\\d{1,9}") || !tapItem(findView(item[0]), Integer.parseInt(item[1]))) {
                    System.out.println("   unknown step " + step);
                }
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

    /**
     * Brings the list's or the pager's item at position into view and taps its middle; false if
     * the list or pager has no such item.
     */
    private static boolean tapItem(View v, int position) {
        float x;
        float y;
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (position >= list.getCount()) {
                return false;
            }
            list.setSelection(position);
            AppTestSupport.run();
            View item = list.getChildAt(position - list.getFirstVisiblePosition());
            x = item.getLeft() + item.getWidth() / 2f;
            y = item.getTop() + item.getHeight() / 2f;
        } else if (v instanceof ViewPager) {
            if (((ViewPager) v).getAdapter() == null || position >= ((ViewPager) v).getAdapter().getCount()) {
                return false;
            }
            ((ViewPager) v).setCurrentItem(position, false);
            AppTestSupport.run();
            x = v.getWidth() / 2f;
            y = v.getHeight() / 2f;
        } else {
            System.out.println("   no list or pager there");
            return true;
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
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

    /** The view with that id in the topmost window (dialog, overlay, then the activity) that has one. */
    private View findView(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        return current == null ? null : current.getWindow().getDecorView().findViewById(id);
    }

    /** The open dialogs' and overlay windows' roots, in the order they were shown: the top one last. */
    private static List<View> windows() {
        LinkedHashSet<Dialog> open = new LinkedHashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // a dialog shown again comes to the top
            open.remove(d);
            open.add(d);
        }
        List<View> roots = new ArrayList<>();
        for (Dialog d : open) {
            if (d.isShowing()) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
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
        System.out.println("broadcast " + intent + (data != null ? " " + data : "") + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        for (ResolveInfo r : receivers) {
            System.out.println("   to " + r.activityInfo.name);
        }
        AppTestSupport.deliver(intent);
    }

    /** Prints the screen and saves its PNG when it differs from the last one. */
    private void capture() throws Exception {
        List<View> dialogRoots = windows();
        if ((current == null || current.isDestroyed()) && dialogRoots.isEmpty()) {
            return;
        }
        // dialogs over other apps (no activity of the app) are drawn alone on the screen
        boolean overlayOnly = current == null || current.isDestroyed();
        View root = overlayOnly ? dialogRoots.get(0) : current.getWindow().getDecorView();
        for (int i = 0; i < 10 && root.getWidth() == 0; i++) {
            AppTestSupport.run();
        }
        // No display draws here, so view animations (a page's fade, the old page fading out over
        // the new one) would stay at their first frame: the clock has run on, so they run to
        // their end as the display would have run them, and their listeners follow.
        if (endAnimations(root)) {
            drawNow(root, new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            AppTestSupport.run();
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (View dialogRoot : overlayOnly ? dialogRoots.subList(1, dialogRoots.size()) : dialogRoots) {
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
        DisplayMetrics screenSize = app.getResources().getDisplayMetrics();
        int w = overlayOnly ? screenSize.widthPixels : Math.max(1, root.getWidth());
        int h = overlayOnly ? screenSize.heightPixels : Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!overlayOnly) {
            drawNow(root, canvas);
        }
        for (View dialogRoot : dialogRoots) {
            canvas.save();
            canvas.translate((w - dialogRoot.getWidth()) / 2f, (h - dialogRoot.getHeight()) / 2f);
            drawNow(dialogRoot, canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts each finite view animation under v (a leaving child's too) past its end; true if any. */
    private static boolean endAnimations(View v) {
        boolean ended = false;
        Animation a = v.getAnimation();
        if (a != null && a.getRepeatCount() != Animation.INFINITE && !a.hasEnded()) {
            a.setStartTime(AnimationUtils.currentAnimationTimeMillis() - a.computeDurationHint() - 1);
            ended = true;
        }
        if (v instanceof ViewGroup) {
            List<View> leaving = ReflectionHelpers.getField(v, "mDisappearingChildren");
            for (View child : leaving == null ? new ArrayList<View>() : new ArrayList<>(leaving)) {
                if (child.getAnimation() == null) {
                    // Robolectric's animation runner ended and cleared its animation, drawing
                    // nothing: the display's draw of the ended animation takes the view away
                    ReflectionHelpers.callInstanceMethod(v, "finishAnimatingView",
                            ReflectionHelpers.ClassParameter.from(View.class, child),
                            ReflectionHelpers.ClassParameter.from(Animation.class, null));
                    ended = true;
                } else {
                    ended |= endAnimations(child);
                }
            }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ended |= endAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
        return ended;
    }

    private Bitmap frameBitmap;

    /** A display frame: the window is drawn at the clock's time, so its view animations run on. */
    private void frame(View root) {
        if (root == null || root.getWidth() == 0) {
            return;
        }
        if (frameBitmap == null || frameBitmap.getWidth() < root.getWidth() || frameBitmap.getHeight() < root.getHeight()) {
            frameBitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        drawNow(root, new Canvas(frameBitmap));
    }

    /** Draws root at the clock's time, as a display frame does (the window's drawing time is its own). */
    private static void drawNow(View root, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(canvas);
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
