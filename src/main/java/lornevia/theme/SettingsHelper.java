/*
 * Singleton that stores int, long and string values and reads them back with a system-settings
 * fallback. getInstance builds the one instance from the first Context, which becomes the static
 * context for all later calls, and creates the PrefStore at the same time. Each put tries
 * Settings.System first and ignores any failure there, so the returned boolean reflects only the
 * preferences commit.
 */
package lornevia.theme;

import android.content.Context;
import android.provider.Settings;

/**
 * Values are written both to the system settings and to our own preferences
 * file. Reads use the preferences file first and fall back to the system
 * settings when only the default value was found there.
 */
public class SettingsHelper {
	private static Context context;
	private static volatile SettingsHelper instance = null;
	private static PrefStore prefStore;

	/**
	 * Uses double-checked locking on the volatile instance. The context argument of later calls is
	 * ignored.
	 */
	public static SettingsHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingsHelper.class) {
				if (instance == null) {
					instance = new SettingsHelper(context);
				}
			}
		}
		return instance;
	}

	private SettingsHelper(Context context) {
		SettingsHelper.context = context;
		prefStore = new PrefStore(this, context);
	}

	public boolean putInt(String key, int value) {
		try {
			// Writing system settings can throw, for example a SecurityException without
			// permission to write them. The failure is logged only in debug builds.
			Settings.System.putInt(context.getContentResolver(), key, value);
		} catch (Exception e) {
			if (DebugFlags.DEBUG) {
				Logger2.e("Can not use SystemSettings in this phone" + e.getMessage());
			}
		}
		return prefStore.commitInt(key, value);
	}

	public int getInt(String key, int defaultValue) {
		int value = prefStore.readInt(key, defaultValue);
		// A stored value equal to the default looks the same as a missing key, so it also triggers
		// the fallback. With default 0 and 0 saved, a nonzero system value for the key wins.
		if (value == defaultValue) {
			try {
				value = Settings.System.getInt(context.getContentResolver(), key, defaultValue);
			} catch (Exception e) {
				if (DebugFlags.DEBUG) {
					Logger2.e("Can not use SystemSettings in this phone" + e.getMessage());
				}
			}
		}
		return value;

	}

	public boolean putString(String key, String value) {
		try {
			Settings.System.putString(context.getContentResolver(), key, value);
		} catch (Exception e) {
			if (DebugFlags.DEBUG) {
				Logger2.e("Can not use SystemSettings in this phone" + e.getMessage());
			}
		}

		return prefStore.commitString(key, value);
	}

	public String getString(String key, String defaultValue) {
		String value = prefStore.readString(key, defaultValue);

		// Compares references, so the fallback runs only when readString handed back the default
		// object itself, as SharedPreferences does for an absent key. A stored string equal in
		// content does not trigger it.
		if (value == defaultValue) {
			try {
				value = Settings.System.getString(context.getContentResolver(), key);
				// A key absent from system settings gives null, which is mapped back to the
				// default.
				if (value == null) {
					value = defaultValue;
				}
			} catch (Exception e) {
				if (DebugFlags.DEBUG) {
					Logger2.e("Can not use SystemSettings in this phone" + e.getMessage());
				}
			}
		}
		return value;
	}

	public boolean putLong(String key, long value) {
		try {
			Settings.System.putLong(context.getContentResolver(), key, value);
		} catch (Exception e) {
			if (DebugFlags.DEBUG) {
				Logger2.e("Can not use SystemSettings in this phone" + e.getMessage());
			}
		}
		return prefStore.commitLong(key, value);
	}

	public long getLong(String key, long defaultValue) {
		long value = prefStore.readLong(key, defaultValue);

		if (value == defaultValue) {
			try {
				value = Settings.System.getLong(context.getContentResolver(), key, defaultValue);
			} catch (Exception e) {
				if (DebugFlags.DEBUG) {
					Logger2.e("Can not use SystemSettings in this phone" + e.getMessage());
				}
			}
		}
		return value;
	}

}
