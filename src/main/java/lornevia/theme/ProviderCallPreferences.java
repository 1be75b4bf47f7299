package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Preferences of another process, read and written through the preferences provider's call
 * method.
 */
class ProviderCallPreferences extends CachedSharedPreferences {
    final Context context;
    final String name;
    final Uri uri;

    ProviderCallPreferences(Context context, String name, int mode) {
        this.context = context;
        this.name = name;
        this.uri = Uri.parse("content://" + PreferencesProvider.authority(context) + "/" + name);
    }

    /**
     * The stored value of key, or null.
     */
    Object read(String key) {
        Bundle file = new Bundle();
        file.putString(PreferencesProvider.NAME, name);
        Bundle result = context.getContentResolver().call(uri, PreferencesProvider.METHOD_GET, key, file);
        return result == null ? null : result.get(PreferencesProvider.VALUE);
    }

    /**
     * Applies the editor's changes: values to put, keys to remove, and whether to clear first.
     */
    boolean write(Bundle values, ArrayList<String> removed, boolean clear) {
        Bundle changes = new Bundle();
        changes.putString(PreferencesProvider.NAME, name);
        changes.putBundle(PreferencesProvider.VALUE, values);
        changes.putStringArrayList(PreferencesProvider.REMOVED, removed);
        changes.putBoolean(PreferencesProvider.CLEAR, clear);
        return context.getContentResolver().call(uri, PreferencesProvider.METHOD_PUT, null, changes) != null;
    }

    private Object read(String key, Object defValue) {
        Object value = read(key);
        return value == null ? defValue : value;
    }

    @Override
    public String getString(String key, String defValue) {
        return (String) read(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return ((Number) read(key, defValue)).intValue();
    }

    @Override
    public long getLong(String key, long defValue) {
        return ((Number) read(key, defValue)).longValue();
    }

    @Override
    public float getFloat(String key, float defValue) {
        return ((Number) read(key, defValue)).floatValue();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return (Boolean) read(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return read(key) != null;
    }

    @Override
    public NoopEditor newEditor() {
        final Bundle values = new Bundle();
        final ArrayList<String> removed = new ArrayList<String>();
        final boolean[] clear = {false};
        return new NoopEditor() {
            @Override
            public SharedPreferences.Editor putString(String key, String value) {
                values.putString(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putInt(String key, int value) {
                values.putInt(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putLong(String key, long value) {
                values.putLong(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putFloat(String key, float value) {
                values.putFloat(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putBoolean(String key, boolean value) {
                values.putBoolean(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor remove(String key) {
                removed.add(key);
                return this;
            }

            @Override
            public SharedPreferences.Editor clear() {
                clear[0] = true;
                return this;
            }

            @Override
            public boolean commit() {
                return write(values, removed, clear[0]);
            }
        };
    }
}
