/*
 * Keeps ad settings in a private SharedPreferences file and mirrors them into a static in-memory
 * map keyed by upper-cased "SECTION_FIELD" strings. init must run before anything else, because it
 * binds the preferences that updateConfig writes and reloadConfig reads. updateConfig replaces the
 * whole store only when the received version differs from the cached one, then rebuilds the map.
 * The typed getters read only from the map. getIntOrDefault and getBoolean fall back to the
 * AdConfigKey default when a value is missing.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig2 {

    /**
     * Set by init; updateConfig calls prefs.edit() directly, so it needs init to have run first.
     */
    private static SharedPreferences prefs = null;
    /**
     * Shared by every caller; for example, field "maxClicks" of section "general" is stored under
     * "GENERAL_MAXCLICKS", and the version under "VERSION".
     */
    protected static HashMap<String, String> configMap = new HashMap<String, String>();

    public static void init(Context c){
        prefs = null;
        prefs = c.getApplicationContext().getSharedPreferences("AvoConf", Context.MODE_PRIVATE);
        prefs.getAll();

        // Only an empty map triggers a reload, so later init calls keep whatever is already
        // cached.
        if (configMap == null || configMap.size() == 0){
            reloadConfig();
        }
    }

    // Flattens the stored JSON sections into CATEGORY_KEY entries.
    protected static void reloadConfig(){

        if(configMap != null) {
            configMap.clear();
            configMap = null;
        }

        configMap = new HashMap<String,String>();

        try {
            Map<String,?> keys = prefs.getAll();

            for(Map.Entry<String,?> entry : keys.entrySet()){
                String key = entry.getKey();

                // The version entry is a plain string, not JSON, so it is copied as is instead of
                // being parsed.
                if (key.equalsIgnoreCase("version")){
                    configMap.put("version".toUpperCase(), entry.getValue().toString());
                } else {
                    try {
                        // Every other entry holds the JSON text of one section; an entry that
                        // fails to parse is skipped by the inner catch and the other sections
                        // still load.
                        JSONObject values = new JSONObject(entry.getValue().toString());
                        Iterator<String> it = values.keys();
                        while (it.hasNext()) {
                            String key2 = it.next();
                            // The section's own id is skipped because the preference key already
                            // carries it.
                            if (key2.equalsIgnoreCase("id")){
                                continue;
                            }
                            // Example: key "feed" holding {"id":"feed","bufferMin":2} yields only
                            // "FEED_BUFFERMIN" -> "2"; optString turns non-string values into
                            // their text form.
                            configMap.put(key.toUpperCase() + "_" + key2.toUpperCase(), values.optString(key2));
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        } catch(Exception e){

        }
    }

    public static boolean updateConfig(JSONObject configJson) {
        boolean configChanged = false;
        if (configJson != null) {
            String receivedVersion = configJson.optString("version");
            // optString gives "" for a missing version and getVersion gives "" for an empty store,
            // so a config without a version never overwrites an empty store.
            if (!TextUtils.equals(receivedVersion, getVersion())) {
                SharedPreferences.Editor editor = prefs.edit();
                // The store is wiped first, so sections and placements left out of the new config
                // disappear.
                editor.clear();
                editor.putString("version", receivedVersion);

                JSONObject generals = configJson.optJSONObject("general");
                if (generals != null) {
                    editor.putString("general", generals.toString());
                }

                JSONArray placements = configJson.optJSONArray("placements");
                if (placements != null) {
                    int size = placements.length();
                    for (int i = 0; i < size; ++i) {
                        JSONObject placement = placements.optJSONObject(i);
                        if (placement != null) {
                            // Each placement is stored under its own "id" value, which
                            // reloadConfig later uses as the section prefix.
                            editor.putString(placement.optString("id"), placement.toString());
                        }
                    }
                }

                // commit writes synchronously, so the getAll inside reloadConfig already sees the
                // new values.
                editor.commit();
                reloadConfig();
                configChanged = true;
            }
        }

        return configChanged;
    }

    /**
     * Returns "" when no version is cached, never null.
     */
    public static String getVersion() {
        String version = "";
        if (AdConfig2.configMap == null){
            return version;
        }

        if (AdConfig2.configMap.containsKey("version".toUpperCase())){
            version = AdConfig2.configMap.get("version".toUpperCase());
        }
        return version;
    }

    /**
     * Returns null when the key is missing; a null category throws inside the try and also yields
     * null.
     */
    public static String getString(String category, AdConfigKey k) {
        try {
            String key = category.toUpperCase() + "_" + k.name().toUpperCase();
            if (AdConfig2.configMap.containsKey(key)) {
                return AdConfig2.configMap.get(key);
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static Integer getInt(String category, AdConfigKey k){
        try {
            String key = category.toUpperCase() + "_" + k.name().toUpperCase();
            if (AdConfig2.configMap.containsKey(key)) {
                // A stored value that is not an integer makes parseInt throw; the catch turns that
                // into null, so getIntOrDefault uses the default.
                return Integer.parseInt(AdConfig2.configMap.get(key));
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static Integer getIntOrDefault(String category, AdConfigKey k){
        Integer cfgValue = getInt(category, k);
        if (cfgValue == null){
            // May still be null when the AdConfigKey default is not numeric either.
            cfgValue = getDefaultInt(k);
        }
        return cfgValue;

    }

    public static String getDefaultString(AdConfigKey key){
        return key.getDefaultValue();
    }

    public static Integer getDefaultInt(AdConfigKey key){
        Integer defaultValue = null;
        try{
            defaultValue = Integer.parseInt(key.getDefaultValue());
        }catch (Exception ex){
        }
        return defaultValue;
    }

    public static boolean getBoolean(String category, AdConfigKey k){
        String key = category.toUpperCase() + "_" + k.name().toUpperCase();

        // A key that is present but holds anything other than "true" (in any case) gives false;
        // the default applies only when the key is missing.
        if(AdConfig2.configMap != null && AdConfig2.configMap.containsKey(key)){
            return Boolean.parseBoolean(AdConfig2.configMap.get(key));
        }
        return  getDefaultBoolean(k);
    }

    /**
     * Returns null if the key is missing or its text is not a JSON object.
     */
    public static JSONObject getJson(String category, AdConfigKey k) {
        String key = category.toUpperCase() + "_" + k.name().toUpperCase();
        if (AdConfig2.configMap.containsKey(key)){
            try{
                JSONObject result= new JSONObject(AdConfig2.configMap.get(key));

                return result;
            } catch(Exception ex){
            }

        }
        return null;
    }


    public static  boolean getDefaultBoolean(AdConfigKey k){
        return Boolean.parseBoolean(k.getDefaultValue());
    }
}
