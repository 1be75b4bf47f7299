package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in routes of area misc. /sapps/api/v1 stands in for the trending-terms service (Search
 * Buzz): it answers the terms of data/trending/terms.json in the requested category ("default"
 * gives all of them), and refuses a request without an app id. Not part of the product.
 */
final class MiscRoutes {
    private MiscRoutes() {
    }

    static void register() {
        StandInServer.route("/sapps/api/v1", ex -> {
            String appId = StandInServer.query(ex).get("appid");
            if (appId == null || appId.isEmpty()) {
                StandInServer.send(ex, 404, "text/plain", "no appid");
                return;
            }
            try {
                StandInServer.json(ex, trending(StandInServer.query(ex).getOrDefault("category", "default")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String trending(String category) throws JSONException {
        JSONObject all = new JSONObject(StandInServer.data("trending/terms.json"));
        JSONArray candidates = all.getJSONArray("candidates");
        JSONArray picked = new JSONArray();
        for (int i = 0; i < candidates.length(); i++) {
            JSONObject term = candidates.getJSONObject(i);
            if ("default".equals(category) || category.equals(term.getJSONArray("categories").optString(0))) {
                picked.put(term);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("info", all.getJSONObject("info"));
        answer.put("data", new JSONObject().put("candidates", picked));
        return answer.toString();
    }
}
