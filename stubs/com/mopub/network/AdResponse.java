package com.mopub.network;

import org.json.JSONObject;

/**
 * Stand-in of MoPub's AdResponse for this project: the answer's body as JSON, if it was JSON.
 * Not the real SDK.
 */
public class AdResponse {
    private final JSONObject jsonBody;

    AdResponse(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
    }

    public boolean hasJson() {
        return jsonBody != null;
    }

    public JSONObject getJsonBody() {
        return jsonBody;
    }
}
