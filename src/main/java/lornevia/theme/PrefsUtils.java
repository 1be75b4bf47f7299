package lornevia.theme;

import android.content.SharedPreferences;

/**
 * Writes a preferences edit. commit() is synchronous, so a value is stored once the call returns.
 */
public class PrefsUtils {
    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
