/*
 * Callback for PlayerBackend errors, with the details given as a JSONObject.
 */
package lornevia.theme;

import org.json.JSONObject;

public interface OnErrorListener {
    boolean onError(PlayerBackend player, JSONObject data);
}
