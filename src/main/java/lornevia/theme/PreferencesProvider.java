package lornevia.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Serves the app's preferences to its other processes (content://<package>.prefs/<name>[/<key>]):
 * call "get"/"put" with the file's name, or query a key and insert typed "type:key" values.
 */
public class PreferencesProvider extends ContentProvider {
    static final String METHOD_GET = "get";
    static final String METHOD_PUT = "put";
    static final String VALUE = "value";
    static final String REMOVED = "removed";
    static final String CLEAR = "clear";
    static final String NAME = "name";

    static String authority(Context context) {
        return context.getPackageName() + ".prefs";
    }

    static String encodeType(Object value) {
        return value instanceof Integer ? "i" : value instanceof Long ? "l" : value instanceof Float ? "f"
                : value instanceof Boolean ? "b" : "s";
    }

    static Object decode(String type, String value) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case "i": return Integer.valueOf(value);
            case "l": return Long.valueOf(value);
            case "f": return Float.valueOf(value);
            case "b": return Boolean.valueOf(value);
            default: return value;
        }
    }

    private SharedPreferences prefs(Uri uri) {
        return getContext().getSharedPreferences(uri.getPathSegments().get(0), Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * extras names the preferences file (NAME); "get" reads the key arg, "put" applies the
     * changes in extras.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (extras == null || extras.getString(NAME) == null) {
            return null;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(extras.getString(NAME), Context.MODE_PRIVATE);
        Bundle result = new Bundle();
        if (METHOD_GET.equals(method)) {
            Object value = prefs.getAll().get(arg);
            if (value != null) {
                putValue(result, value);
            }
            return result;
        }
        if (METHOD_PUT.equals(method)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (extras.getBoolean(CLEAR)) {
                editor.clear();
            }
            ArrayList<String> removed = extras.getStringArrayList(REMOVED);
            if (removed != null) {
                for (String key : removed) {
                    editor.remove(key);
                }
            }
            Bundle values = extras.getBundle(VALUE);
            if (values != null) {
                for (String key : values.keySet()) {
                    put(editor, key, values.get(key));
                }
            }
            return editor.commit() ? result : null;
        }
        return null;
    }

    private static void putValue(Bundle bundle, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(VALUE, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(VALUE, (Long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(VALUE, (Float) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(VALUE, (Boolean) value);
        } else {
            bundle.putString(VALUE, String.valueOf(value));
        }
    }

    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"type", VALUE});
        Object value = prefs(uri).getAll().get(uri.getLastPathSegment());
        if (value != null) {
            cursor.addRow(new Object[] {encodeType(value), String.valueOf(value)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = prefs(uri).edit();
        if (uri.getQueryParameter(CLEAR) != null) {
            editor.clear();
        }
        for (String column : values.keySet()) {
            int colon = column.indexOf(':');
            if (values.get(column) == null) {
                editor.remove(column);
            } else {
                put(editor, column.substring(colon + 1), decode(column.substring(0, colon), values.getAsString(column)));
            }
        }
        return editor.commit() ? uri : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
