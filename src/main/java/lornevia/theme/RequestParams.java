package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The parameters every request of the ad SDK to its servers carries: app key, package, version,
 * locale and device.
 */
public final class RequestParams {

    private RequestParams() {
    }

    /** A new list the caller may add to. */
    public static List<NameValuePair> buildRequestParams(Context context, String appKey) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        params.add(new BasicNameValuePair("appKey", appKey));
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        params.add(new BasicNameValuePair("vc", String.valueOf(versionCode)));
        params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
        return params;
    }
}
