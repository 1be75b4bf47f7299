package lornevia.theme;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects common information about the device.
 * It must be initialized before use.
 */
public class DeviceInfo7 {
    private static String packageName;
    private static String versionName;
    private static int versionCode;
    private static String installerPackageName;

    private static int networkType;
    private static int networkSubtype;
    private static String networkOperator;

    private static String manufacturer;
    private static String model;

    private static String osVersion;



    public static String imei;

    private static String screenDpi;
    public static String serialNo;

    private static String wifiMac;

    private static String token;

    private Context context;

    private static DeviceInfo7 instance;

    private DeviceInfo7(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new DeviceInfo7(context);
        loadDeviceInfo(context);
    }

    private static void checkInitialized() {
        if (instance == null) {
            throw new IllegalStateException(DeviceInfo7.class.getSimpleName() + " doesn't initialized");
        }
    }

    private static synchronized void refreshNetwork() {
        checkInitialized();
        loadNetworkInfo(instance.context);
    }

    public static Map<String, String> collect() {
        refreshNetwork();
        Map<String, String> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("versionName", versionName);
        map.put("versionCode", String.valueOf(versionCode));
        map.put("networkType", String.valueOf(networkType));
        map.put("networkSubtype", String.valueOf(networkSubtype));
        map.put("networkOperator", networkOperator);
        map.put("manufacturer", manufacturer);
        map.put("model", model);
        map.put("installerPackageName", installerPackageName);
        map.put("osVersion", osVersion);
        map.put("screenDpi", screenDpi);
        map.put("", imei);
        map.put("serialNo", serialNo);
        map.put("wifiMac", wifiMac);
        map.put("token", token);
        return map;
    }

    @SuppressLint("MissingPermission")
    private static void loadDeviceInfo(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo package_info = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = package_info.packageName;
            versionName = package_info.versionName;
            versionCode = package_info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!(packageName == null) && !(packageName.length() < 0)) {
            String installer = pm.getInstallerPackageName(packageName);
            if (installer != null && installer.length() > 0) {
                installerPackageName = installer;
            }
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String networkOperatorName = tm.getNetworkOperatorName();
            if (!TextUtils.isEmpty(networkOperatorName)) {
                networkOperator = networkOperatorName;
            }
            int checkResult = context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid());
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    imei = deviceId;
                }
            }
        }

        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            DeviceInfo7.manufacturer = manufacturer;
        }

        if (!TextUtils.isEmpty(Build.MODEL)) {
            DeviceInfo7.model = Build.MODEL;
        }

        osVersion = String.valueOf(Build.VERSION.SDK_INT);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        screenDpi = String.valueOf(metrics.density);

        token = fetchToken();

        serialNo = Reflector.forName("android.os.SystemProperties").invoke("get", String.class, "ro.serialno");
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = Reflector.forName("android.os.SystemProperties").invoke("get", String.class, "");
        }
    }

    private static void loadNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnectedOrConnecting()) {
                networkType = info.getType();
                networkSubtype = info.getSubtype();
            }
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            wifiMac = wifiInfo.getMacAddress();
        } else {
            wifiMac = "";
        }
    }

    private static String fetchToken() {
        String token = PrefsStore.loadValue();
        if (TextUtils.isEmpty(token)) {
            token = Reflector.forName("com.daldato.DXStatService.stat.TokenManager").invoke("getToken", String.class, new Class[]{Context.class}, new Object[]{instance.context});
            if (TextUtils.isEmpty(token)) {
                long time = System.currentTimeMillis();
                token = DigestUtil.hashToBase64(imei + "_" + wifiMac + "_" + serialNo + "_" + time);
                PrefsStore.saveValue(token);
            }
        }
        return token;
    }

    public static String getToken() {
        checkInitialized();
        return token;
    }
}
