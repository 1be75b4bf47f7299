package lornevia.theme;

import android.util.Log;

/**
 * Log of the ads client.
 */
public class ClientLogger {
    private static final String TAG = "Ads";

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
