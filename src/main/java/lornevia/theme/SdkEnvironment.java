/*
 * Read access to the SDK's runtime context: the Android Context, an executor and a sync lock,
 * per-key slot, retry, timeout and long settings, and app and device details such as IDs,
 * versions, screen size, orientation, network and locale. It also gives consent and tracking
 * flags, coordinates, cached queue entries, and policy and storage objects. getSessionFlags
 * returns a ConcurrentHashMap, so flags can be updated from several threads.
 */
package lornevia.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public interface SdkEnvironment {
    ConcurrentHashMap<String, Boolean> getSessionFlags();

    ExecutorService getExecutorService();

    boolean isTestMode();

    String getUserAgent();

    String getAppId();

    Context getContext();

    PlacementGroup getAdSlotConfig(String key);

    PlacementGroup getFallbackSlot(String key);

    Object getSyncLock();

    int getRetryLimit(String key);

    boolean isEnabled();

    int getTimeoutMs(String key);

    long getInstallTime();

    long getLastUpdateTime();

    long getLongSetting(String key);

    String getCountryCode();

    String getAppVersion();

    String getDeviceId();

    int getScreenWidth();

    int getScreenHeight();

    int getOrientation();

    int getNetworkType();

    List<String> getPackageNames();

    boolean isNetworkAvailable();

    String getLocale();

    boolean isPrivacyConsented();

    JSONObject getExtraJson();

    String getSessionId();

    Map<String,String> getExtraParams();

    boolean isTrackingEnabled();

    HashSet<String> getBlockedCategories();

    double getLatitude();

    double getLongitude();

    ArrayList<QueueEntry> getCachedAds();

    ServingConfig getPolicy();

    RequestParams2 getStorage();
}
