/*
 * Gathers helpers for the trending request and views: app identity lookups cached in static
 * fields, reading a response stream into text, adding the query parameters that identify the app
 * and device, checking connectivity, and preparing the commercial icon. The static caches are
 * filled on first use and shared by every caller in the process.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class used by Trending module
 */
public class TrendingUtils {
    protected static String sourceTag;
    private static String packageName = null;
    private static String versionName = null;

    public static String getPackageName(Context context) {
        try {
            // Cached after the first successful call; later calls ignore the context they pass.
            if (packageName == null) {
                packageName = context.getPackageName();
            }
        } catch (Exception ex) {
            // On failure the method returns whatever was cached, which is null if nothing was
            // cached yet.
            Log.e("Utils", "Exeception retreiving app package name");
        }
        return packageName;
    }

    public static String getAppLabel(Context context) {
        // Stays empty on any failure, including a failed String cast of the returned CharSequence
        // label.
        String appName = "";
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appName = (String) pm.getApplicationLabel(ai);
        } catch (Exception e) {
            Log.e("Utils", "Exeception retreiving app label");
        }
        return appName;
    }

    public static String getVersionName(Context context) {

        if (versionName == null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(getPackageName(context),
                        0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package falls back to "0.0.0", which is then cached just like a real
                // version name.
                versionName = "0.0.0";
            }
        }
        return versionName;
    }

    public static String readStream(InputStream in)
            throws IOException {
        String line;
        StringBuilder result = new StringBuilder();
        // Because no charset is given, the InputStreamReader decodes with the platform default
        // charset.
        BufferedReader in1 = new BufferedReader(new InputStreamReader(in));
        while ((line = in1.readLine()) != null) {
            // Every line, including the last, gets a trailing newline, so two lines a and b come
            // back as a, newline, b, newline.
            result.append(line + "\n");
        }
        // Closing the reader also closes the underlying input stream.
        in1.close();
        return result.toString();
    }


    public static Uri.Builder appendQueryParams(Context context, Uri.Builder builder,
            TrendingSettings settings) {
        // A null builder is returned as null, and nothing is added.
        if (builder != null) {
            String appId = settings.getAppId();
            builder.appendQueryParameter("appid", appId);
            builder.appendQueryParameter("hspart", appId);
            builder.appendQueryParameter("hsimp", "yhsm-std");
            builder.appendQueryParameter("hsimp", "SB1.0");
            builder.appendQueryParameter("device", "smartphone");
            builder.appendQueryParameter("storeid", getPackageName(context));
            builder.appendQueryParameter("storeidver", getVersionName(context));

            String typeTag = settings.getTypeTag();
            // The type parameter is added only for a non-empty tag; the builder's default tag is
            // empty.
            if (typeTag != null && !typeTag.isEmpty()) {
                builder.appendQueryParameter("type", typeTag);
            }
            String tsrcTag = getSourceTag(appId);
            if (tsrcTag != null) {
                builder.appendQueryParameter(".tsrc", tsrcTag);
            }
        }
        return builder;
    }

    public static String getSourceTag(String appId) {
        // The tag is computed once and kept for later calls, whatever appId those calls pass; for
        // example, appId MyApp gives native_myapp_android.
        if (sourceTag != null) {
            return sourceTag;
        } else {
            sourceTag = "native_" + appId + "_android";
            sourceTag = sourceTag.toLowerCase();
            return sourceTag;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself as connected.
        return netInfo != null && netInfo.isConnected();
    }

    public static String getActivityName(Context context) {
        String activityName = "";
        // A context that is not an Activity gives an empty name.
        if (context instanceof Activity) {
            activityName = ((Activity) context).getLocalClassName();
        }
        return activityName;
    }

    public static void resetIconDrawables(TextView view, Context context, TrendingSettings settings) {
        view.setCompoundDrawablePadding(5);
        view.setCompoundDrawables(null, null, null, null);
    }

    public static Drawable getCommercialIcon(Context context, TrendingSettings settings) {
        Drawable commercialIcon = context.getResources().getDrawable(R.drawable
                .ysbsdk_commercial_icon);
        // The bounds come from the settings size, 30 by 30 by default, which lets the drawable be
        // passed to setCompoundDrawables.
        commercialIcon
                .setBounds(0, 0, settings.getWidth(), settings.getHeight());
        return commercialIcon;
    }
}
