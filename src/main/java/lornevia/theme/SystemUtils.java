/*
 * Static Android helpers for counting resumed activities, deciding whether overlay windows may be
 * drawn, and reading the app version code, a video's length, network state and animated images
 * from files. The overlay gate hasOverlayAccess combines the Settings.canDrawOverlays answer on
 * API 23 and above with an extra check on EMUI ROMs. EMUI is detected through build.prop, and on
 * API 19 to 22 it is checked through a reflective AppOpsManager call. Most helpers catch their
 * failures, log them when DxLogger debug is enabled, and return a fallback value.
 */
package lornevia.theme;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Movie;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemUtils {

    /**
     * Net count of activity resumes minus pauses. It is package-visible, so other classes in this
     * package can read it directly.
     */
    static AtomicInteger pageCount = new AtomicInteger();

    public static void registerPageCounter(Context context) {
        // Lifecycle callbacks can only be registered on an Application at API 14 or above, so any
        // other Context or older platform leaves the counter untouched. Each extra call adds
        // another listener and doubles the counting.
        if (Build.VERSION.SDK_INT < 14 || !(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Activity A resumes (1), A pauses (0), then B resumes (1), so the count stays 0
                // only while nothing is resumed.
                pageCount.incrementAndGet();
                DxLogger.logDebug("Utils", "mPageCount : " + pageCount.get());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                pageCount.decrementAndGet();
                DxLogger.logDebug("Utils", "mPageCount : " + pageCount.get());
            }
        });

    }


    /**
     * check if emui ROM.
     */
    public static boolean isEmui() {
        boolean result = false;
        try {
            // Reads build.prop from disk on every call. EMUI is assumed whenever the key
            // ro.build.hw_emui_api_level is present, whatever its value; if the file can't be
            // opened, the result stays false.
            BuildProperties prop = BuildProperties.create();
            if (prop != null) {
                String emuiVersion = prop.getProperty("ro.build.hw_emui_api_level", null);
                result = emuiVersion != null;
            }
        } catch (IOException e) {
            if (DxLogger.isDebugEnabled()) {
                DxLogger.logError("Utils", "check is emui exception : " + e.toString());
            }
        }
        return result;
    }

    /**
     * On API 19 to 22 the float window permission is checked through
     * AppOpsManager.checkOp, on API 23 and above through canDrawOverlays.
     */

    public static boolean hasFloatWindowPermission(Context context) {
        // Starts as true, so API below 19, a missing method or an exception during the reflective
        // call all count as permitted.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            AppOpsManager o = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                if (method != null) {
                    // op 24 is the system alert window operation
                    int ret = (Integer) method.invoke(o, 24, Binder.getCallingUid(), context.getPackageName());
                    result = ret == 0;
                } else {
                    result = true;
                }
            } catch (Exception e) {
                if (DxLogger.isDebugEnabled()) {
                    DxLogger.logError("Utils", "check emui float window permission exception : " + e.toString());
                }
            }
        } else if (Build.VERSION.SDK_INT >= 23) { // for android M check float permission
            result = canDrawOverlays(context);
        }
        return result;
    }


    /**
     * Looks up Settings.canDrawOverlays by reflection and calls it statically with the context.
     * Below API 23, or on any reflective failure, the answer is false.
     */
    public static boolean canDrawOverlays(Context context) {
        Boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                if (DxLogger.isDebugEnabled()) {
                    DxLogger.logError("Utils", "Check canDrawOverlays exception : " + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * True only on API 23 and above when overlay drawing is refused; older versions always report
     * false.
     */
    public static boolean lacksOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return !canDrawOverlays(context);
        }
        return false;
    }

    /**
     * True only on EMUI when the float-window check fails. Below API 19 that check always passes,
     * so this is false there. It re-reads build.prop on each call.
     */
    public static boolean needsEmuiFloatPermission(Context context) {
        return isEmui() && !hasFloatWindowPermission(context);
    }

    /**
     * Example: an EMUI device on API 24 with overlays granted gives lacksOverlayPermission false
     * and isEmui true. hasFloatWindowPermission then calls canDrawOverlays a second time and gets
     * true, so the result is true.
     */
    public static boolean hasOverlayAccess(Context context) {
        return !lacksOverlayPermission(context) && !needsEmuiFloatPermission(context);
    }

    public static int getVersionCode(Context context) {
        try {
            // Asks the package manager about this app's own package, with no extra flags.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only if the app's own package isn't found, so 0 means the version is unknown.
        return 0;
    }

    public static long getVideoDuration(String videoPath) {
        long duration = 0;
        // Returns 0 for a null path or API below 14.
        if (Build.VERSION.SDK_INT >= 14 && videoPath != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String stringDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The key's value is milliseconds as text, for example "12345" parses to 12345. A
                // missing key passes null to parseLong, which throws, and the catch keeps the 0.
                duration = Long.parseLong(stringDuration);
            } catch (Exception e) {
                if (DxLogger.isDebugEnabled()) {
                    DxLogger.logErrorWithThrowable("Utils", "Get Video Duration Exception: ", e);
                }
            } finally {
                try {
                    // Runs in finally so the retriever is released even when setting the source or
                    // parsing fails.
                    retriever.release();
                } catch (java.io.IOException e) {
                    // declared from API 29 on; the retriever is freed all the same
                }
            }

            if (DxLogger.isDebugEnabled()) {
                DxLogger.logDebug("Utils", "Video duration: " + duration);
            }

        }
        return duration;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Reads the whole file into memory, then decodes it with android.graphics.Movie. Returns null
     * if the file can't be opened or read, and otherwise whatever decodeByteArray yields.
     */
    public static Movie decodeMovie(String filePath) {
        Movie movie = null;
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            byte[] data = readStreamBytes(fileInputStream);
            // data is null only when readStreamBytes hit a read error, in which case decoding is
            // skipped.
            if (data != null) {
                movie = Movie.decodeByteArray(data, 0, data.length);
            }
        } catch (IOException e) {
            if (DxLogger.isDebugEnabled()) {
                DxLogger.logErrorWithThrowable("Utils", "decode Movie IOException: ", e);
            }
        } finally {
            // The stream is null only if opening the file failed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    if (DxLogger.isDebugEnabled()) {
                        DxLogger.logErrorWithThrowable("Utils", "close InputStream IOException: ", e);
                    }
                }
            }
        }
        return movie;
    }

    /**
     * Copies the stream in 1 KiB chunks until read returns -1. For example, a 2500-byte file reads
     * as 1024, 1024 and 452 bytes, giving a 2500-byte array. After an IOException the partial data
     * is dropped and null is returned, and the input stream is left open for the caller to close.
     */
    private static byte[] readStreamBytes(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        byte[] bufferRead = new byte[1024];
        byte[] data = null;
        try {
            int rLength = 0;
            while ((rLength = inputStream.read(bufferRead)) >= 0) {
                outputStream.write(bufferRead, 0, rLength);
            }
            data = outputStream.toByteArray();
        } catch (IOException e) {
            if (DxLogger.isDebugEnabled()) {
                DxLogger.logErrorWithThrowable("Utils", "stream To Bytes IOException: ", e);
            }
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                if (DxLogger.isDebugEnabled()) {
                    DxLogger.logErrorWithThrowable("Utils", "close outputStream IOException: ", e);
                }
            }
        }
        return data;
    }

}
