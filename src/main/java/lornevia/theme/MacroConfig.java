/*
 * Parses a JSON configuration string once and serves lookups from the parsed root, keeping the
 * ce_macro_mapping object aside. After clear, lookups report no key and return null.
 */
package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MacroConfig {
	private String json = null;
	private JSONObject root = null;
	private JSONObject macroMapping = null;
	
	/**
	 * Null input returns null, and malformed JSON throws JSONException.
	 */
	public static MacroConfig fromJson(String json) throws JSONException {
		MacroConfig obj = null;
		if (json != null) {
			obj = new MacroConfig();
			obj.json = json;
			obj.root = new JSONObject(obj.json);
			obj.macroMapping = obj.root.optJSONObject("ce_macro_mapping");
		}
		
		return obj;
	}
	
	public boolean hasKey(String key) {
		return root != null && root.has(key) ? true : false;
	}
	
	public String getString(String key) {
		// optString gives "" for a missing key, so callers check hasKey first.
		return root != null ? root.optString(key) : null;
	}
	
	public JSONArray getArray(String key) {
		return root != null ? root.optJSONArray(key) : null;
	}
	
	public JSONObject getMacroMapping() {
		return macroMapping;
	}
	
	public void clear() {
		json = null;
		root = null;
		macroMapping = null;
	}

	@Override
	public String toString() {
		return json != null ? json : "";
	}
}
