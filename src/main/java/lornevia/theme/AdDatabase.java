package lornevia.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The video-ad SDK's database: the profiles of persistent campaigns, their statuses, the daily
 * request counts of the ad units and the errors the providers report. Deletions by key wait for
 * commit().
 */
public class AdDatabase extends SQLiteOpenHelper {
    private final List<String> pendingKeys = new ArrayList<String>();

    public AdDatabase(Context context) {
        super(context, "i2w-ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AD(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, profile TEXT)");
        db.execSQL("CREATE TABLE STATUS(key TEXT PRIMARY KEY, state INTEGER, reuse INTEGER, total_size INTEGER, "
                + "last_impression INTEGER, impressions INTEGER, loads INTEGER, impression_limit INTEGER)");
        db.execSQL("CREATE TABLE DAILY_STAT(unit_id INTEGER, day_start INTEGER, requests INTEGER, successes INTEGER, "
                + "PRIMARY KEY(unit_id, day_start))");
        db.execSQL("CREATE TABLE PROVIDER_ERROR(provider_id INTEGER, error TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void reportError(int providerId, String error) {
        ContentValues values = new ContentValues();
        values.put("provider_id", providerId);
        values.put("error", error);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("PROVIDER_ERROR", null, values);
    }

    /** Drops the stored campaigns. */
    public synchronized void clear() {
        getWritableDatabase().delete("AD", null, null);
    }

    /** Stores a persistent campaign's profile and returns its id. */
    public synchronized int insertAd(String profile) {
        String key = null;
        try {
            JSONObject json = new JSONObject(profile);
            key = json.optString("campaign_id", String.valueOf(json.optInt("ad_id", -1)));
        } catch (Exception e) {
            Logger4.logException(e);
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("profile", profile);
        return (int) getWritableDatabase().insert("AD", null, values);
    }

    public synchronized SparseArray<String> loadAds() {
        SparseArray<String> ads = new SparseArray<String>();
        Cursor c = getReadableDatabase().query("AD", new String[]{"id", "profile"}, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                ads.put(c.getInt(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return ads;
    }

    public synchronized void updateAd(int id, String profile) {
        ContentValues values = new ContentValues();
        values.put("profile", profile);
        getWritableDatabase().update("AD", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void deleteAd(int id) {
        getWritableDatabase().delete("AD", "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void deleteAdByKey(String key) {
        pendingKeys.add(key);
    }

    /** Runs the deletions by key made since the last commit in one transaction. */
    public synchronized void commit() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String key : pendingKeys) {
                db.delete("AD", "key = ?", new String[]{key});
                db.delete("STATUS", "key = ?", new String[]{key});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            pendingKeys.clear();
        }
    }

    public synchronized void saveStatus(String key, int state, int reuse, long totalSize, long lastImpression,
            int impressions, int loads, int impressionLimit) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("state", state);
        values.put("reuse", reuse);
        values.put("total_size", totalSize);
        values.put("last_impression", lastImpression);
        values.put("impressions", impressions);
        values.put("loads", loads);
        values.put("impression_limit", impressionLimit);
        getWritableDatabase().insertWithOnConflict("STATUS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<AdStatus> loadStatuses() {
        List<AdStatus> statuses = new ArrayList<AdStatus>();
        Cursor c = getReadableDatabase().query("STATUS", new String[]{"key", "state", "reuse", "total_size",
                "last_impression", "impressions", "loads", "impression_limit"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                AdStatus status = new AdStatus();
                status.key = c.getString(0);
                status.state = c.getInt(1);
                status.reuse = c.getInt(2);
                status.totalSize = c.getLong(3);
                status.lastImpression = c.getLong(4);
                status.impressions = c.getInt(5);
                status.loads = c.getInt(6);
                status.impressionLimit = c.getInt(7);
                status.persistent = true;
                statuses.add(status);
            }
        } finally {
            c.close();
        }
        return statuses;
    }

    /** Drops the statuses no stored campaign has any more. */
    public synchronized void cleanupStatuses() {
        getWritableDatabase().delete("STATUS", "key NOT IN (SELECT key FROM AD WHERE key IS NOT NULL)", null);
    }

    public synchronized void saveDailyStat(int unitId, long dayStart, int requests, int successes) {
        ContentValues values = new ContentValues();
        values.put("unit_id", unitId);
        values.put("day_start", dayStart);
        values.put("requests", requests);
        values.put("successes", successes);
        getWritableDatabase().insertWithOnConflict("DAILY_STAT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<DailyStat> loadDailyStats() {
        List<DailyStat> stats = new ArrayList<DailyStat>();
        Cursor c = getReadableDatabase().query("DAILY_STAT", new String[]{"unit_id", "day_start", "requests", "successes"},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                DailyStat stat = new DailyStat();
                stat.unitId = c.getInt(0);
                stat.dayStart = c.getLong(1);
                stat.requestCount = c.getInt(2);
                stat.successCount = c.getInt(3);
                stats.add(stat);
            }
        } finally {
            c.close();
        }
        return stats;
    }

    /** Drops the daily counts of days that started before the given time. */
    public synchronized void deleteOlderThan(long time) {
        getWritableDatabase().delete("DAILY_STAT", "day_start < ?", new String[]{String.valueOf(time)});
    }
}
