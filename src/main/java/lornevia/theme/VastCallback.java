/*
 * Receives a fetch's ad JSON and raw text, or a status and possibly null JSON.
 */
package lornevia.theme;

import org.json.JSONObject;

public interface VastCallback {
	void onSuccess(JSONObject payload, String payloadStr);
	void onFailure(int statusCode, JSONObject payload);
}
