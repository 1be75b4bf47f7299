/*
 * Receives the single load outcome that an adapter posts on the request's handler.
 */
package lornevia.theme;

import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public interface LoadListener {
    void onLoaded(JSONObject data);
    void onLoadFailed(CustomEventError event);
}
