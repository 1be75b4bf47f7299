/*
 * Builds a URL-encoded referrer query string with utm_source, utm_medium, the app's package name
 * as pid and a fixed bdct of a.
 */
package lornevia.theme;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReferrerEncoder {
    public static String getReferrer(Context context, String referrer) {
        // Here the fixed string fills utm_source and the caller's value fills utm_medium.
        return encodeReferrer(context, "lornevia.theme.goldenchristmas", referrer);
    }

    public static String encodeReferrer(Context context, String referrer, String referrerType) {
        String urlEncodedReferrer;

        String packageName = context.getPackageName();

        try {
            String temp = String.format("utm_source=%s&utm_medium=%s&pid=%s&bdct=%s", referrer, referrerType, packageName, "a");
            urlEncodedReferrer = URLEncoder.encode(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.errorWithThrowable("getEncodedReferrer: ", "UnsupportedEncodingException: ", e);
            // Fallback with the separators already encoded, while the three values go in without
            // encoding.
            urlEncodedReferrer = "utm_source%3D" + referrer + "%26utm_medium%3D" + referrerType + "%26pid%3D" + packageName + "%26bdct%3Da";
        }
        return urlEncodedReferrer;
    }

}
