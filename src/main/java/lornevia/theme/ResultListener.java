/*
 * Receives an action's callback name, result and entry from notifyListener.
 */
package lornevia.theme;

import org.json.JSONObject;

public interface ResultListener {
    void onResult(String action, JSONObject result, CacheEntry2 entry);
}
