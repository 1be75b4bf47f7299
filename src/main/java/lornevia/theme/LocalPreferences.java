package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences read and written directly, in the process that owns them.
 */
class LocalPreferences extends CachedSharedPreferences {
    private final SharedPreferences prefs;

    LocalPreferences(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public NoopEditor newEditor() {
        final SharedPreferences.Editor editor = prefs.edit();
        return new NoopEditor() {
            @Override
            public SharedPreferences.Editor putString(String key, String value) {
                editor.putString(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putInt(String key, int value) {
                editor.putInt(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putLong(String key, long value) {
                editor.putLong(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putFloat(String key, float value) {
                editor.putFloat(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor putBoolean(String key, boolean value) {
                editor.putBoolean(key, value);
                return this;
            }

            @Override
            public SharedPreferences.Editor remove(String key) {
                editor.remove(key);
                return this;
            }

            @Override
            public SharedPreferences.Editor clear() {
                editor.clear();
                return this;
            }

            @Override
            public boolean commit() {
                return editor.commit();
            }
        };
    }
}
