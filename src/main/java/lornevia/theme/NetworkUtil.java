package lornevia.theme;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * Cached from the first caller's context and reused for all later calls.
     */
    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;

        ConnectivityManager manager = getConnectivityManager(context);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            // True only when an active network reports both connected and available. With no
            // active network the result is false.
            if (networkinfo != null && networkinfo.isConnected() && networkinfo.isAvailable()) {
                flag = true;
            }
        }

        return flag;
    }
}
