/*
 * Receives a request's parsed JSON reply, or its status code on failure.
 */
package lornevia.theme;

import org.json.JSONObject;

public interface JsonCallback {
	void onSuccess(JSONObject data);
	void onFailure(int status);
}
