package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the "data" of the update guide config into UpdateGuidePrefs, where the guide reads it:
 * {version_code, version_name, dialog_switch, dialog_interval (ms), dialog_max, noti_switch,
 * noti_interval (ms), noti_max}. A key the data lacks keeps its stored value.
 */
public class AppsConfigStore {
    public static void save(String data, Context context) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            UpdateLog.e("UpdateGuideAppsConfig", "bad config data", e);
            return;
        }
        UpdateGuidePrefs prefs = UpdateGuidePrefs.getInstance();
        android.content.SharedPreferences.Editor editor = prefs.edit();
        if (json.has("version_code")) editor.putInt("version_code", json.optInt("version_code"));
        if (json.has("version_name")) editor.putString("version_name", json.optString("version_name"));
        if (json.has("dialog_switch")) editor.putBoolean("dialog_switch", json.optBoolean("dialog_switch"));
        if (json.has("dialog_interval")) editor.putLong("dialog_interval", json.optLong("dialog_interval"));
        if (json.has("dialog_max")) editor.putInt("dialog_max", json.optInt("dialog_max"));
        if (json.has("noti_switch")) editor.putBoolean("noti_switch", json.optBoolean("noti_switch"));
        if (json.has("noti_interval")) editor.putLong("noti_interval", json.optLong("noti_interval"));
        if (json.has("noti_max")) editor.putInt("noti_max", json.optInt("noti_max"));
        editor.apply();
    }
}
