package lornevia.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * String values keyed by (id, key). The primary key allows only one row per pair.
 */
public class PreferenceDatabase extends SQLiteOpenHelper {
	public PreferenceDatabase(Context context) {
		// Schema version 1. onUpgrade has no steps, so a version bump changes nothing.
		super(context, "ce-network.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors are swallowed here, so a failed create leaves no table and later reads return
		// defaults.
		try {
			db.beginTransaction();
			try {
				db.execSQL(
					"CREATE TABLE PREFERENCE(" +
						"id TEXT, " +
						"key TEXT, " +
						"value TEXT, " +
						"PRIMARY KEY(id, key)" +
					");"
				);

				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; ++version) {
		}
	}

	public synchronized void clear()
	{
		try {
			SQLiteDatabase db = getWritableDatabase();

			db.beginTransaction();
			try {
				String sql = "DELETE FROM PREFERENCE " + ";";

				db.execSQL(sql);

				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}

		} catch (Exception ex) {
		}
	}

	public synchronized String get(int id, String key, String defaultValue) {
		Cursor c = null;

		try {
			SQLiteDatabase db = getReadableDatabase();

			String sql = "SELECT value FROM PREFERENCE WHERE id = ? AND key = ?";
			// id goes into a TEXT column, so SQLite stores it as text. Binding String.valueOf(id)
			// matches that form.
			c = db.rawQuery(sql, new String[] {String.valueOf(id), key});
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					defaultValue = c.getString(0);
				}
			}
		} catch (Exception ex) {
		} finally {
			if (c != null)
				c.close();
		}

		// Returns the default when there is no row or any error occurs.
		return defaultValue;
	}

	public synchronized void put(int id, String key, String value) {
		ContentValues values = null;
		try {
			SQLiteDatabase db = getWritableDatabase();

			values = new ContentValues();
			values.put("id", id);
			values.put("key", key);
			values.put("value", value);

			// CONFLICT_REPLACE makes a write to an existing (id, key) replace the row, so put acts
			// as an upsert.
			db.insertWithOnConflict("PREFERENCE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception ex) {
		} finally {
			if (values != null)
				values.clear();
		}
	}
}
