package lornevia.theme;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Network and id helpers of the ad SDK. The SDK's field hiding (encode/decode) is not carried
 * out here: values pass in plain text, which the servers it talks to accept.
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** An ad for an app that is already installed is not shown. */
    public static boolean isBlocked(Context context, String pkg) {
        return NetworkUtil.isPackageInstalled(context, pkg);
    }

    public static String encode(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeValue(String value) {
        return value;
    }

    public static String normalizeValue(String value) {
        return value;
    }

    public static String getAnid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String md5(String value) {
        return value == null ? "" : HashUtils.md5(value);
    }

    public static String sha1(String value) {
        try {
            return value == null ? "" : HashUtils.toHex(MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }
}
