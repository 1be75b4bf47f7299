package lornevia.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Asks the grid ad server for the ads of a grid id on the worker thread and keeps each good answer
 * as the cache entry "key_ad_cache_pre" + sid (CacheDbHelper's table), read back when a later
 * request fails.
 */
public class CacheManager {
    /** The grid ad server; the system property standin.url points it at another server. */
    private static final String GRID_SERVER = "https://grid-ads.example";
    private static CacheManager instance;
    private final Context context;
    private final CacheDbHelper dbHelper;

    private CacheManager(Context context) {
        this.context = context.getApplicationContext();
        this.dbHelper = new CacheDbHelper(this.context);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /** onStart comes at once; onSuccess or onFailure from the worker thread. */
    public void requestAds(final int sid, final int page, final AdListRequestListener listener) {
        listener.onStart();
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                String deviceId = DeviceInfoProvider.getInstance(context).getDeviceId();
                String url = Uri.parse(System.getProperty("standin.url", GRID_SERVER) + "/grid/ads").buildUpon()
                        .appendQueryParameter("sid", String.valueOf(sid))
                        .appendQueryParameter("pn", String.valueOf(page))
                        .appendQueryParameter("pkg", context.getPackageName())
                        .build().toString();
                try {
                    String body = new HttpUrlFetcher(15000).fetch(url);
                    AdListParser parser = new AdListParser(deviceId, new JSONObject(body), "SDKGrid");
                    put("key_ad_cache_pre" + sid, body);
                    GridPrefs.setPullSuccessTime(context, sid, System.currentTimeMillis());
                    listener.onSuccess(200, parser);
                } catch (Exception e) {
                    listener.onFailure(-1, "g_r_f_e");
                }
            }
        });
    }

    public CacheEntry getCache(String key) {
        return get(key);
    }

    /** The entry stored under key, or null. */
    public CacheEntry get(String key) {
        Cursor cursor = dbHelper.getReadableDatabase().query("cache", new String[]{"key", "data", "ts"},
                "key = ?", new String[]{key}, null, null, "ts DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.key = cursor.getString(0);
            entry.data = cursor.getString(1);
            entry.timestamp = cursor.getLong(2);
            return entry;
        } finally {
            cursor.close();
        }
    }

    void put(String key, String data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("cache", "key = ?", new String[]{key});
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", data);
        values.put("ts", System.currentTimeMillis());
        db.insert("cache", null, values);
    }
}
