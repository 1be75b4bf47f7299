package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private SharedPreferences prefs;
    private static PrefsStore instance;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
    }

    public static String loadValue() {
        return instance.prefs.getString("", "");
    }

    public static void saveValue(String value) {
        instance.prefs.edit().putString("", value).apply();
    }
}
