/*
 * Gathers device, app, SIM, network, location and screen details once, in the constructor, for use
 * in ad requests. Each probe sits in its own try block, so a failing system service leaves only
 * that field null or zero. The advertising id, its limit-tracking flag and the install UUID are
 * static and shared by all instances. While no advertising id is known, each new instance starts
 * an AdvertisingIdTask to fill them in the background, so getAdvertisingId can return null for a
 * while. getOrientation and getConnectionType re-read the system on each call; the other getters
 * return values captured at construction.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class DeviceInfo{

    /**
     * Used both as the preferences file name and as the key inside it.
     */
    static String uuidKey = "AvocarrotUUID";

    /**
     * Set in a finally block, so after the first attempt, whether it succeeded or failed, later
     * fetches return at once and advertisingId keeps whatever that attempt produced.
     */
    static boolean adIdRequested = false;
    static boolean limitAdTracking = false;
    static String advertisingId = null;
    static String uuid = null;

    String appPackage = null;
    String appLabel = null;
    String appVersion = null;
    String carrier = null;
    String simMcc = null;
    String simMnc = null;
    String simCountry = null;
    String language = null;

    Location location = null;
    int screenWidth;
    int screenHeight;
    String orientation;

    ConnectivityManager connectivityManager = null;

    /**
     * A weak reference, so keeping a DeviceInfo does not keep an Activity alive; only
     * getOrientation reads it.
     */
    WeakReference<Context> contextRef = null;

    DeviceInfo(Context context) {

        contextRef = new WeakReference<Context>(context);
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Passing true limits the choice to enabled providers. Only the last cached fix is
            // read and no updates are requested, so location can be null or stale.
            String bestProvider = locationManager.getBestProvider( new Criteria(), true );
            if( bestProvider != null ) {
                location = locationManager.getLastKnownLocation(bestProvider);
            }
        } catch (Exception ignored){
            location = null;
        }

        try{
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ignored){

        }

        try {
            appPackage = context.getPackageName();
        } catch (Exception ignored) {
        }

        try {
            appVersion = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }

        try {
            // An app whose label is a literal string has labelRes 0; getString then throws, and
            // appLabel stays null.
            appLabel = context.getString(context.getApplicationInfo().labelRes);
        } catch (Exception ignored) {
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                carrier = telephonyManager.getNetworkOperatorName();
            } catch (Exception ignored) {
            }

            try {
                // 5 is TelephonyManager.SIM_STATE_READY; operator codes are read only from a ready
                // SIM.
                if (telephonyManager.getSimState() == 5) {
                    String simOperator = telephonyManager.getSimOperator();
                    // The SIM operator is MCC followed by MNC, for example "310260" splits into
                    // "310" and "260". A string shorter than three characters throws before either
                    // field is set.
                    simMcc = simOperator.substring(0, 3);
                    simMnc = simOperator.substring(3);
                }
            } catch (Exception ignored) {
            }

            try {
                simCountry = telephonyManager.getSimCountryIso();
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }

        try{
            language = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception ignored){
        }

        try{
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }catch (Exception ignored){
        }

        orientation =  orientationName(context);
        if (advertisingId == null) {
            // API 11 and later run the task on the shared EXECUTOR; older platforms use the
            // default execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AdvertisingIdTask(this, context).executeOnExecutor(AvocarrotSdk.EXECUTOR);
            } else {
                new AdvertisingIdTask(this, context).execute();
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(uuidKey, 0);
        if(prefs != null) {
            // Reuses the stored id so it stays the same across launches; otherwise a new one is
            // generated and committed.
            if (prefs.contains(uuidKey)){
                uuid = prefs.getString(uuidKey, UUID.randomUUID().toString());
            } else {
                uuid = UUID.randomUUID().toString();
                prefs.edit()
                        .putString(uuidKey, uuid)
                        .commit();
            }
        }

        // If no id was obtained, a temporary one with a "TMP-" prefix is used for this process and
        // is not saved.
        if(TextUtils.isEmpty(uuid)){
            uuid = "TMP-" + UUID.randomUUID().toString();
        }

    }

    public String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        return userAgent;
    }

    /**
     * Blocking call; Play Services throws IllegalStateException when it is called on the main
     * thread, and that case is logged like the other failures.
     */
    public void fetchAdvertisingId(Context context) {
        if (adIdRequested) {
            return;
        }
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            advertisingId = idInfo.getId();
            limitAdTracking = idInfo.isLimitAdTrackingEnabled();

        } catch (IOException e) {
            EventLogger.logWithThrowable(LogLevel.ERROR, "Google play Services: IOException", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            EventLogger.logWithThrowable(LogLevel.ERROR, "Google play Services: GooglePlayServicesNotAvailableException", e);
        } catch (GooglePlayServicesRepairableException e) {
            EventLogger.logWithThrowable(LogLevel.ERROR, "Google play Services: GooglePlayServicesRepairableException", e);
        } catch (IllegalStateException e){
            EventLogger.logWithThrowable(LogLevel.ERROR, "Google play Services: IllegalStateException", e);
        } catch (Exception e){
            EventLogger.logWithThrowable(LogLevel.ERROR, "Google play Services", e);
        } finally {
            adIdRequested = true;
        }

    }

    public Location getLocation() {
        return location;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getApiLevel(){
        return Build.VERSION.SDK_INT;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getCarrierName() {
        return carrier;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getHashedAdvertisingId() {
        return VastUtils.sha1(getAdvertisingId());
    }

    public String getLanguage() {
        return language;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Codes: "0" when there is no connected network or the network type is neither Wi-Fi nor
     * mobile, "2" for Wi-Fi, "4" for 2G-class subtypes, "5" for 3G-class subtypes, "6" for LTE,
     * and "3" for any other mobile subtype.
     */
    public String getConnectionType(){
        String connectionType = "0";
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI){
                connectionType =  "2";
            } else if (type == ConnectivityManager.TYPE_MOBILE){
                switch (networkInfo.getSubtype()){
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connectionType = "4";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        connectionType = "5";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        connectionType = "6";
                        break;
                    default:
                        connectionType = "3";
                        break;
                }
            }
        }

        return connectionType;
    }

    public String getOrientation(){
        // Recomputed while the context is alive; otherwise the last computed value is returned.
        if(contextRef != null && contextRef.get()!= null){
            orientation =  orientationName(contextRef.get());
        }
        return this.orientation;
    }

    /**
     * Any configuration other than landscape or portrait, or a lookup failure, gives "UNDEFINED".
     */
    private String orientationName(Context c){
        if(c == null){
            return "UNDEFINED";
        }
        int orientation = 0;
        try{
            orientation = c.getResources().getConfiguration().orientation;
        } catch(Exception ex){
        }
        switch (orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
            case Configuration.ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            default :
                return "UNDEFINED";

        }
    }

    public int getScreenWidth(){
        return this.screenWidth;
    }

    public int getScreenHeight(){
        return this.screenHeight;
    }

    public String getOsName() {
        return "Android";
    }

    public String getSimMcc() {
        return simMcc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    public String getSimCountry() {
        return simCountry;
    }


}
