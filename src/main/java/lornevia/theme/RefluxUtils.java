package lornevia.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Opens a recommended app or link, and tells the network type.
 */
public class RefluxUtils {

    public static void launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens url in whatever handles it (the browser). */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("SDKGrid", "no app opens " + url);
        }
    }

    /** "wifi", "mobile", or "unknown" when there is no connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** Scales bitmap to sizeDp square, as a launcher icon. */
    public static Bitmap shrinkBitmap(Context context, Bitmap bitmap, int sizeDp) {
        if (bitmap == null) {
            return null;
        }
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
