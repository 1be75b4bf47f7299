package lornevia.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Preferences of another process for releases without the provider's call method: read with
 * query and written with insert.
 */
class ProviderInsertPreferences extends ProviderCallPreferences {

    ProviderInsertPreferences(Context context, String name, int mode) {
        super(context, name, mode);
    }

    @Override
    Object read(String key) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(uri, key), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return PreferencesProvider.decode(cursor.getString(0), cursor.getString(1));
        } finally {
            cursor.close();
        }
    }

    @Override
    boolean write(Bundle values, ArrayList<String> removed, boolean clear) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            row.put(PreferencesProvider.encodeType(values.get(key)) + ":" + key, String.valueOf(values.get(key)));
        }
        for (String key : removed) {
            row.putNull(key);
        }
        Uri target = clear ? uri.buildUpon().appendQueryParameter(PreferencesProvider.CLEAR, "1").build() : uri;
        return context.getContentResolver().insert(target, row) != null;
    }
}
