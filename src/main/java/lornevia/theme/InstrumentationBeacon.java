package lornevia.theme;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Beacons to send native search event
 */
public class InstrumentationBeacon implements Runnable {
    private final Context context;
    private final String eventType;
    private final TrendingSettings config;
    private String clickTag;
    private int clickIndex;
    private String errorMsg;

    /*
        Create a runnable to send tracking events
     */
    public InstrumentationBeacon(Context context, String eventType, TrendingSettings config) {
        this.context = context;
        this.eventType = eventType;
        this.config = config;
    }

    /**
     * Set error message for the beacon
     */
    public void setErrorMsg(String message) {
        this.errorMsg = message;
    }

    public void setClickTag(String tag) {
        this.clickTag = tag;
    }

    public void setClickIndex(int clickIndex) {
        this.clickIndex = clickIndex;
    }

    private final String logTag = "InstrumentationCommand";

    /**
     * Build beacon parameters
     */
    private Uri buildUri() {
        String appInfo = "" + TrendingUtils.getActivityName(context) + "" + TrendingUtils.getPackageName(context) +
                "" + TrendingUtils.getAppLabel(context) + "" + TrendingUtils.getVersionName(context);
        Uri.Builder builder = Uri.parse(getEventValue()).buildUpon();
        builder.appendQueryParameter("", "");
        builder.appendQueryParameter("", String.valueOf(System.currentTimeMillis()));
        builder.appendQueryParameter("", "1");
        builder.appendQueryParameter("", String.valueOf(System.currentTimeMillis() / 1000));
        builder.appendQueryParameter("", String.valueOf(System.currentTimeMillis()));
        builder.appendQueryParameter("", "Android");
        builder.appendQueryParameter("", Build.VERSION.RELEASE);
        builder.appendQueryParameter("_andid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        builder.appendQueryParameter("sdk_name", "native_search_buzz_sdk");
        builder.appendQueryParameter("", "");
        builder.appendQueryParameter("appId", config.getAppId());

        String type = config.getTypeTag();
        if (type != null && !type.isEmpty()) {
            builder.appendQueryParameter("type_tag", type);
        }
        builder.appendQueryParameter("usergenf", "1");

        if (eventType == "native_sb_pageview") {
            builder.appendQueryParameter("", appInfo);
        } else if (eventType == "native_sb_click" && clickTag != null) {
            String clickValue = "" + clickTag + "" + clickIndex;
            builder.appendQueryParameter("", appInfo + "" + clickTag);
            builder.appendQueryParameter("", clickValue);
            builder.appendQueryParameter("outcm", eventType);
        } else if (eventType == "native_nw_error") {
            builder.appendQueryParameter("", appInfo);
            builder.appendQueryParameter("outcm", eventType);
            builder.appendQueryParameter("error_msg", errorMsg);
        }

        return builder.build();
    }

    private String getEventValue() {
        String event = "";
        if (eventType.equals("native_sb_click")) {
            event = "";
        } else if (eventType.equals("native_nw_error")) {
            event = "";
        }
        return event;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        HttpURLConnection httpURLConnection = null;

        try {
            URL url = new URL(buildUri().toString());
            if (DebugFlags.DEBUG && DebugFlags.DEBUG) {
                Log.d(logTag, "Instrumentation url - " + url);
            }
            /*
             * If network is not available don't send request.
             */
            if (!TrendingUtils.isNetworkAvailable(context)) {
                if (DebugFlags.DEBUG) {
                    Log.d(logTag, "No N/W so no Beaconing  " + url);
                }
                return;
            }


            httpURLConnection = (HttpURLConnection) url.openConnection();
            int resp = httpURLConnection.getResponseCode();

            switch (resp) {
                case HttpURLConnection.HTTP_OK:
                    if (DebugFlags.DEBUG) {
                        Log.d(logTag, "Beacon successfully fired " + url);
                    }
                    break;

                default:
                    if (DebugFlags.DEBUG) {
                        Log.d(logTag, "Beaconing failed " + url);
                    }
                    break;
            }

        } catch (MalformedURLException e) {
            Log.e(logTag, "Beaconing failed ");
        } catch (IOException e) {
            Log.e(logTag, "Beaconing failed ");
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

}
