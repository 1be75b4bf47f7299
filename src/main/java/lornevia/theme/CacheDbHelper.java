/*
 * Opens the SQLite database that holds a single cache table of key, data, log and timestamp rows,
 * and creates the table on first use. Both getters call the framework's open several times before
 * giving up, so a failure on one attempt does not reach callers at once. If every attempt fails,
 * the exception from the last attempt is rethrown.
 */
package lornevia.theme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dugroup_cache.db";

    /**
     * The statement uses IF NOT EXISTS, so running it against a database that already has the
     * table does nothing.
     */
    private static final String initCacheTable = "CREATE TABLE IF NOT EXISTS "
            + "cache"
            + "("
            + "_id"
            + " INTEGER  primary key autoincrement,"
            + "key" + " TEXT," + "data" + " TEXT," + "log" + " TEXT,"
            + "ts" + " INTEGER"
            + ");";

    public CacheDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(initCacheTable);
    }

    /**
     * This method is empty: with the version fixed at 1 no upgrade step runs, and an existing
     * table keeps the schema it was created with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Retries up to 10 times, waiting 20 ms between attempts
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        int tryTime = 10;
        SQLiteDatabase db = null;
        RuntimeException runtimeException = null;
        while (tryTime > 0) {
            try {
                db = super.getWritableDatabase();
                return db;
            } catch (RuntimeException e) {
                runtimeException = e;
                try {
                    // wait releases this helper's monitor during the pause, so other synchronized
                    // calls on the helper can run meanwhile; an interrupt only cuts the pause
                    // short and still uses up an attempt.
                    wait(20);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                tryTime--;
            }
        }

        throw runtimeException;
    }

    // Retries up to 10 times, waiting 20 ms between attempts
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        int tryTime = 10;
        SQLiteDatabase db = null;
        RuntimeException runtimeException = null;
        while (tryTime > 0) {
            try {
                db = super.getReadableDatabase();
                return db;
            } catch (RuntimeException e) {
                runtimeException = e;
                try {
                    wait(20);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                tryTime--;
            }
        }

        throw runtimeException;
    }
}
