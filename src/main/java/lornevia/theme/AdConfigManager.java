package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The ad SDK's placement config, as the host app hands it in at start (AdConfig.configJson):
 * for each sid ("pid") the unit ids of each network and the default priority ("defPri"), and the
 * sid of the timed download pull ("native_fun").
 */
public class AdConfigManager {
    private static final String TAG = AdConfigManager.class.getSimpleName();
    private static final Map<Context, AdConfigManager> INSTANCES = new WeakHashMap<Context, AdConfigManager>();

    private final Context context;
    private final Map<Integer, JSONObject> placements = new HashMap<Integer, JSONObject>();
    private int tcppSid;
    private String oguryKey = "";

    private AdConfigManager(Context context) {
        this.context = context;
    }

    /** One per application. */
    public static synchronized AdConfigManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        AdConfigManager instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new AdConfigManager(app);
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    /** Reads the host's config; unreadable entries are left out. */
    public synchronized void init(String configJson) {
        placements.clear();
        try {
            JSONObject root = new JSONObject(configJson);
            JSONArray natives = root.optJSONArray("native");
            for (int i = 0; natives != null && i < natives.length(); i++) {
                JSONObject placement = natives.optJSONObject(i);
                if (placement != null && placement.optInt("pid") != 0) {
                    placements.put(placement.optInt("pid"), placement);
                }
            }
            JSONArray fun = root.optJSONArray("native_fun");
            JSONObject tcpp = fun == null ? null : fun.optJSONObject(0);
            tcppSid = tcpp == null ? 0 : tcpp.optInt("pid");
            oguryKey = root.optString("ogury", "");
        } catch (Exception e) {
            DxLogger.logDebug(TAG, "bad ad config: " + e);
        }
    }

    private synchronized JSONObject placement(int sid) {
        return placements.get(sid);
    }

    private List<String> ids(int sid, String key) {
        List<String> ids = new ArrayList<String>();
        JSONObject placement = placement(sid);
        JSONArray array = placement == null ? null : placement.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!TextUtils.isEmpty(array.optString(i))) {
                ids.add(array.optString(i));
            }
        }
        return ids;
    }

    private String id(int sid, String key) {
        JSONObject placement = placement(sid);
        return placement == null ? null : placement.optString(key, null);
    }

    /** The app's key in the SDK's requests: its package name. */
    public String getAppKey() {
        return context.getPackageName();
    }

    public synchronized List<Integer> getSidList() {
        return new ArrayList<Integer>(placements.keySet());
    }

    public synchronized boolean isSidValid(int sid) {
        return placements.containsKey(sid);
    }

    /** The networks of sid that the host lists first, until the strategy pull names others. */
    public String[] getDefaultPriority(int sid) {
        String priority = id(sid, "defPri");
        return TextUtils.isEmpty(priority) ? new String[0] : priority.split("#");
    }

    public int getTcppSid() {
        return tcppSid;
    }

    /** Facebook interstitial placement ids. */
    public List<String> getDataSource(int sid) {
        return ids(sid, "fbisids");
    }

    public List<String> getFacebookIds(int sid) {
        return ids(sid, "fbids");
    }

    public List<String> getFacebookOneIds(int sid) {
        return ids(sid, "fb1ids");
    }

    public List<String> getAdmobInterstitialIds(int sid) {
        return ids(sid, "amisids");
    }

    public List<String> getAdmobBannerIds(int sid) {
        return ids(sid, "ambids");
    }

    public List<String> getMopubIds(int sid) {
        return ids(sid, "mpids");
    }

    public List<String> getMopubBannerIds(int sid) {
        return ids(sid, "mpbids");
    }

    /** The I2W display-ad placements. */
    public List<String> getI2wbIds(int sid) {
        return ids(sid, "i2wbids");
    }

    /** The admob native unit id. */
    public String getAdUnitId(int sid) {
        return id(sid, "amid");
    }

    public String getAdxUnitId(int sid) {
        return id(sid, "adxid");
    }

    public String getAppnextPlacementId(int sid) {
        return id(sid, "appnextid");
    }

    public String getOguryKey() {
        return oguryKey;
    }

    /** The request parameters of the feed web view ("tbw"). */
    public Map<String, String> getParams(int sid) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject placement = placement(sid);
        JSONObject tbw = placement == null ? null : placement.optJSONObject("tbwParams");
        if (tbw != null) {
            for (Iterator<String> it = tbw.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, tbw.optString(key));
            }
        }
        return params;
    }
}
