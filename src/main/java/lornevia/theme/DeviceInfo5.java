package lornevia.theme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and SDK facts sent with ad requests, and the check that the app declares the SDK's
 * activities in its manifest.
 */
public class DeviceInfo5 {
    static final String[] REQUIRED_ACTIVITIES = {
            "com.torrobex.sdk.InterstitialAdActivity",
            "com.torrobex.sdk.WebViewActivity"
    };

    private String integrationError = null;

    /** True when every activity the SDK starts is in the app's manifest. */
    public boolean isIntegrationValid(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String name : REQUIRED_ACTIVITIES) {
            try {
                pm.getActivityInfo(new ComponentName(context, name), 0);
            } catch (PackageManager.NameNotFoundException e) {
                integrationError = "Missing activity in AndroidManifest.xml: " + name;
                return false;
            }
        }
        integrationError = null;
        return true;
    }

    public String getIntegrationError() {
        return integrationError;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The id of the device as the ad server keys it: a hash of its android id. */
    public static String getCrystalId(Context context) {
        String id = getDeviceId(context);
        return StringUtils2.md5(id != null ? id : "");
    }

    public static String getAdKey(Context context) {
        return getCrystalId(context);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
    }

    /** Mobile country and network code of the SIM operator, or "". */
    public static String getMobileCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm != null ? tm.getSimOperator() : null;
        return op != null ? op : "";
    }

    public static String getSdkVersion() {
        return BuildConstants.versionParts[0] + "." + BuildConstants.versionParts[1];
    }

    public static String getVpaidVersion() {
        return "2.0";
    }

    public static String getVpaidScriptVersion() {
        return getVpaidVersion();
    }
}
