/*
 * A string map of request parameters filled at construction with device, app, locale, tracking and
 * capability values from an AdContext. getValue answers in priority order: time and random macros
 * are computed fresh on each call, then any key the consent manager holds, then stored entries,
 * otherwise an empty string. put and remove are routed to the synchronized putValue and
 * removeValue, so each write stores a String and a null value becomes an empty string.
 */
package lornevia.theme;

import android.content.Context;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

public class RequestParams2 extends HashMap {

    /**
     * These keys are answered by resolveMacro on every read; the map is never consulted for them,
     * and populate stores none of them.
     */
    private static final Set<String> macroNames = new HashSet<String>(
            Arrays.asList(
                "CACHEBUSTER",
                "CACHEBUSTING",
                "NOW",
                "TIMESTAMP",
                "ELAPSED_TIME",
                "UNIX_TIME"
            )
        );
    /**
     * Assigned in populate; hasValue and getValue call it without a null check, so it must be
     * non-null before they run.
     */
    private ConsentManager adCache = null;
    private OffsetClock timeSource;

    @Override
    public Object put(Object key, Object value) {
        // Both arguments are cast to String, so a non-string key or value throws
        // ClassCastException.
        return putValue((String)key, (String)value);
    }

    @Override
    public Object remove(Object key) {
        return removeValue(key);
    }

    public RequestParams2(AdContext adContext) {
        // The clock is kept for macros resolved on later reads; populate itself does not read it.
        timeSource = adContext.getClock();
        populate(adContext);
    }

    void populate(AdContext adContext) {
        Context context = adContext.getContext();
        adCache = adContext.getConsentManager();
        putValue("CRYSTAL_ID", DeviceInfo5.getCrystalId(context));
        putValue("DEVICE_ID", adContext.getDeviceId());
        putValue("SDK_VERSION", String.valueOf(BuildConstants.versionCode));
        putValue("TEST_MODE", adContext.isTestMode() ? "Y" : "N");
        putValue("APP_VERSION", DeviceInfo5.getAppVersion(context));
        putValue("OS_TYPE", "0");
        putValue("OS_VERSION", DeviceInfo5.getOsVersion());
        // Model and manufacturer are trimmed and lower-cased; the _ENC keys UTF-8 URL-encode that
        // same text, so " Pixel 7 " becomes "pixel 7" and "pixel+7".
        putValue("DEVICE_MODEL", DeviceInfo5.getDeviceModel().trim().toLowerCase());
        putValue("MANUFACTURER", DeviceInfo5.getManufacturer().trim().toLowerCase());
        // Each encoding has its own try, so a failure drops only that one key.
        try {
            putValue("DEVICE_MODEL_ENC", URLEncoder.encode(DeviceInfo5.getDeviceModel().trim().toLowerCase(), "UTF-8"));
        } catch (Exception e) {
            Logger4.logException(e);
        }

        try {
            putValue("MANUFACTURER_ENC", URLEncoder.encode(DeviceInfo5.getManufacturer().trim().toLowerCase(), "UTF-8"));
        } catch (Exception e) {
            Logger4.logException(e);
        }

        putValue("SCREEN_WIDTH", String.valueOf(ScreenInfo.getScreenWidth()));
        putValue("SCREEN_HEIGHT", String.valueOf(ScreenInfo.getScreenHeight()));
        // DNT and DNT_ON get the same value: 1 when do-not-track is on, else 0.
        String dnt = adContext.isDoNotTrack() ? "1" : "0";
        putValue("DNT", dnt);
        putValue("DNT_ON", dnt);
        // 2 for a large screen, otherwise 1.
        putValue("DEVICE_TYPE", String.valueOf(ScreenInfo.isLargeScreen() ? 2 : 1));
        putValue("MOBILE_CODE", DeviceInfo5.getMobileCode(context));

        putValue("LANGUAGE2", Locale.getDefault().getLanguage().trim().toLowerCase());
        try {
            // getISO3Language throws MissingResourceException when no three-letter code exists;
            // the key is then stored as empty rather than left out.
            putValue("LANGUAGE3", Locale.getDefault().getISO3Language().trim().toLowerCase());
        } catch (MissingResourceException e) {
            putValue("LANGUAGE3", "");
        }

        putValue("COUNTRY2", Locale.getDefault().getCountry().trim().toLowerCase());
        try {
            // Same fallback as LANGUAGE3: no three-letter country code stores an empty string.
            putValue("COUNTRY3", Locale.getDefault().getISO3Country().trim().toLowerCase());
        } catch (MissingResourceException e) {
            putValue("COUNTRY3", "");
        }
        
        putValue("CONNECTION_TYPE", "0");

        // Geo keys are added only when a geo group id exists.
        if (adContext.getGeoGroupId() != null) {
            putValue("GEO_GROUP_ID", adContext.getGeoGroupId());
            putValue("GEO_ID", String.valueOf(adContext.getGeoId()));
        }

        putValue("SUPPORT_NATIVE_VAST", "Y");
        putValue("UNIT_SUPPORT_LEVEL", "1");
        putValue("SUPPORT_SPLASH_VAST", "Y");
        putValue("SUPPORT_SPLASH2_VAST", "Y");
        putValue("SUPPORT_DECISION_TIME", "Y");

        putValue("UG", adContext.getUserGroup());
        putValue("VPAID_SCRIPT_VERSION", DeviceInfo5.getVpaidScriptVersion());
    }

    public void setUserAgent(String userAgent) {
        // UA is stored before encoding, so a failed encode still leaves UA set and skips UA_ENC; a
        // null agent stores an empty UA and the encode of null throws.
        try {
            putValue("UA", userAgent);
            putValue("UA_ENC", URLEncoder.encode(userAgent, "utf-8"));
        } catch (Exception e) {
            Logger4.logException(e);
        }
    }

    /**
     * Chained conditionals pick one macro. CACHEBUSTER and NOW both give now() as a number;
     * TIMESTAMP treats it as epoch milliseconds and formats it in the default time zone with a
     * numeric offset, using a new formatter per call. CACHEBUSTING is a fresh 8-character random
     * string, and an unmatched name gives an empty string.
     */
    private String resolveMacro(String key) {
        return (key.equals("CACHEBUSTER")) ? String.valueOf(timeSource.now()) :
                (key.equals("NOW")) ? String.valueOf(timeSource.now()) :
                        (key.equals("TIMESTAMP")) ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(timeSource.now())) :
                                (key.equals("ELAPSED_TIME")) ? String.valueOf(timeSource.getElapsedRealtime()) :
                                        (key.equals("UNIX_TIME")) ? String.valueOf(timeSource.getWallTime()) :
                                                (key.equals("CACHEBUSTING")) ? StringUtils2.randomString(8) : "";
    }

    /**
     * True for macro names, keys the consent manager holds and stored keys; a stored key counts
     * even when its value is empty.
     */
    public synchronized boolean hasValue(String key) {
        if (macroNames.contains(key)) {
            return true;
        }

        return adCache.hasConsent(key) || containsKey(key);
    }

    public synchronized String getValue(String key) {

        // macros
        if (macroNames.contains(key)) {
            return resolveMacro(key);
        }

        // The consent manager wins over a stored entry: if both hold DNT, its value is returned.
        // An unknown key gives an empty string, not null.
        return adCache.hasConsent(key) ? adCache.getConsent(key) : 
                containsKey(key) ? (String) super.get(key) : "";
    }

    public synchronized String putValue(String key, String value) {
        // Returns the previous value or null; storing null as an empty string means reads never
        // get null from the map.
        return (String) super.put(key, value == null ? "" : value);
    }

    public synchronized String removeValue(Object key) {
        return (String) super.remove(key);
    }
}
