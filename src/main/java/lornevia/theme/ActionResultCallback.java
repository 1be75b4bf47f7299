/*
 * Receives an action's callback name, result JSON and optional cache entry.
 */
package lornevia.theme;

import org.json.JSONObject;

public interface ActionResultCallback {
    void onResult(String action, JSONObject result, CacheEntry2 entry);
}
