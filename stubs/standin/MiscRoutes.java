package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in routes of area misc. /sapps/api/v1 stands in for the trending-terms service (Search
 * Buzz): it answers the terms of data/trending/terms.json in the requested category ("default"
 * gives all of them), and refuses a request without an app id. /creatives/NAME?size=N stands in
 * for the video-ad SDK's creative host: it answers N bytes (pattern(NAME, i) at offset i), a byte
 * range with 206 when asked for one, and 404 for names starting with "missing". Not part of the
 * product.
 */
final class MiscRoutes {
    private MiscRoutes() {
    }

    static void register() {
        StandInServer.route("/creatives/", MiscRoutes::creative);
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

    /** Byte i of creative name. */
    static byte pattern(String name, long i) {
        return (byte) (i * 31 + name.hashCode());
    }

    private static void creative(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String name = ex.getRequestURI().getPath().substring("/creatives/".length());
        if (name.startsWith("missing")) {
            StandInServer.send(ex, 404, "text/plain", "no creative " + name);
            return;
        }
        long size = Long.parseLong(StandInServer.query(ex).getOrDefault("size", "4096"));
        long from = 0;
        long to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Long.parseLong(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) {
                to = Math.min(to, Long.parseLong(parts[1]));
            }
            code = 206;
        }
        byte[] body = new byte[(int) Math.max(0, to - from + 1)];
        for (int i = 0; i < body.length; i++) {
            body[i] = pattern(name, from + i);
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(code, body.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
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
