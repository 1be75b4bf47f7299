package lornevia.theme;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/**
 * The query parameters every config request carries: package, version, locale and channel.
 */
public class CommonParams {
    public static String build(Context context) {
        return new Uri.Builder()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("vc", String.valueOf(GuideUtils.getVersionCode(context)))
                .appendQueryParameter("vn", GuideUtils.getVersionName(context))
                .appendQueryParameter("locale", Locale.getDefault().toString())
                .appendQueryParameter("channel", DeviceInfoProvider.getInstance(context).getChannel())
                .build().getEncodedQuery();
    }
}
