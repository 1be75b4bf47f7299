/*
 * Thin wrapper over one private SharedPreferences file, used by SettingsHelper as its primary
 * store. Writes go through a single Editor created in the constructor and commit synchronously,
 * returning whether the commit succeeded. Reads return the given default when the key is absent.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

class PrefStore {
	final SettingsHelper owner;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	PrefStore(SettingsHelper owner, Context context) {
		this.owner = owner;
		prefs = context.getSharedPreferences("DianxinDXB",
				Context.MODE_PRIVATE);
		// One editor is reused for every write. Each put is committed immediately, so no pending
		// changes build up between calls.
		editor = prefs.edit();
	}

	boolean commitInt(String key, int value) {
		editor.putInt(key, value);
		return editor.commit();
	}

	int readInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}


	boolean commitLong(String key, long value) {
		editor.putLong(key, value);
		return editor.commit();
	}

	long readLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}


	boolean commitString(String key, String value) {
		editor.putString(key, value);
		return editor.commit();
	}

	String readString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

}
