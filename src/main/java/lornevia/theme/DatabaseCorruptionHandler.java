/*
 * Handles SQLite corruption by closing the database and deleting its files. onCorruption collects
 * the attached database paths before closing, then deletes each one. deleteDatabaseFile skips
 * in-memory and blank paths and logs delete failures instead of throwing.
 */
package lornevia.theme;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DatabaseCorruptionHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        Log.e("AppDatabaseErrorHandler", "Corruption reported by sqlite on database: " + dbObj.getPath());
        // A closed database cannot list its attachments, so only the main file is removed.
        if (!dbObj.isOpen()) {
            this.deleteDatabaseFile(dbObj.getPath());
            return;
        }

        List list = null;

        try {
            try {
                // Read before close, because the list cannot be queried once the database is
                // closed. On Android it includes the main database, so iterating over it also
                // removes the main file.
                list = dbObj.getAttachedDbs();
            } catch (SQLiteException e) {
                ;
            }

            try {
                dbObj.close();
            } catch (SQLiteException e) {
                ;
            }
        } finally {
            if (list != null) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    Pair pair = (Pair) iterator.next();
                    this.deleteDatabaseFile((String) pair.second);
                }

            } else {
                // Used when the attachment query failed or gave nothing: only the main path is
                // deleted.
                this.deleteDatabaseFile(dbObj.getPath());
            }
        }

    }

    private void deleteDatabaseFile(String path) {
        if (!path.equalsIgnoreCase(":memory:") && path.trim().length() != 0) {
            Log.e("AppDatabaseErrorHandler", "deleting the database file: " + path);

            try {
                (new File(path)).delete();
            } catch (Exception e) {
                Log.w("AppDatabaseErrorHandler", "delete failed: " + e.getMessage());
            }
        }

    }
}
