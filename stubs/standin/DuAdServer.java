package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in of the ad SDK's servers and of the ad networks it asks, computed from data/adsdk/ and
 * the request. Not part of the product.
 * <ul>
 * <li>/adunion/slot/getSrcPrio?sid=a,b: the strategy, {"datas":{"list":[{sid,priority,wt}],
 * logPriority, prioTime ...}} with each asked sid's entry of strategy.json (or its default)</li>
 * <li>/adunion/ads?sid=&channel=&count=&pkg=: up to count ads (all for 0) of the channel in ads.json,
 * stamped with id, sid, channel and the time fetched, less its "age" ("download_tp" is the
 * download list, one package when pkg is given)</li>
 * <li>/adunion/stat: takes one stats record (POST), recorded by StandInServer</li>
 * <li>/network/NAME?unit=&format=: an ad network's answer for the unit: the format's ad of
 * networks.json with the unit in its headline, or 204 (no fill) for the units listed under
 * "nofill" and for unknown formats; the units under "slow" are answered that many ms late;
 * MoPub's tracker urls point back here</li>
 * <li>/avocarrot/ads: Avocarrot's ad server, {requestId, ads} with up to the request's count ads of
 * avocarrot.json for its placement (POST body), {{base}} in a video ad's vastTag (VAST xml) replaced
 * by this server's url</li>
 * <li>/datapipe/get?pipe=: the data pipe's JSON in datapipes.json, or 404</li>
 * <li>/api/judgement/strategy: the distribution strategy of datapipes.json ("strategy")</li>
 * </ul>
 */
public final class DuAdServer {
    private DuAdServer() {
    }

    static void register() {
        StandInServer.route("/adunion/slot/getSrcPrio", DuAdServer::strategy);
        StandInServer.route("/adunion/ads", DuAdServer::ads);
        StandInServer.route("/adunion/stat", ex -> StandInServer.json(ex, "{\"code\":0}"));
        StandInServer.route("/network/", DuAdServer::network);
        StandInServer.route("/avocarrot/ads", DuAdServer::avocarrot);
        StandInServer.route("/datapipe/get", DuAdServer::dataPipe);
        StandInServer.route("/api/judgement/strategy", DuAdServer::distribution);
    }

    private static JSONObject data(String name) throws JSONException {
        return new JSONObject(StandInServer.data("adsdk/" + name));
    }

    private static void strategy(HttpExchange ex) throws IOException {
        try {
            JSONObject file = data("strategy.json");
            JSONObject sids = file.getJSONObject("sids");
            JSONArray list = new JSONArray();
            String asked = StandInServer.query(ex).get("sid");
            for (String sid : asked == null ? new String[0] : asked.split(",")) {
                if (sid.isEmpty()) continue;
                JSONObject own = sids.optJSONObject(sid);
                JSONObject entry = new JSONObject((own != null ? own : file.getJSONObject("default")).toString());
                list.put(entry.put("sid", Integer.parseInt(sid)));
            }
            JSONObject datas = new JSONObject(file.getJSONObject("flags").toString()).put("list", list);
            StandInServer.json(ex, new JSONObject().put("datas", datas).toString());
        } catch (JSONException | NumberFormatException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void ads(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        String channel = q.getOrDefault("channel", "download");
        int count = parse(q.get("count"), 0);
        String pkg = q.get("pkg");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            JSONArray all = data("ads.json").optJSONArray("download_tp".equals(channel) ? "download" : channel);
            JSONArray list = new JSONArray();
            for (int i = 0; all != null && i < all.length() && (count <= 0 || list.length() < count); i++) {
                JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
                if (pkg != null && !pkg.isEmpty() && !pkg.equals(ad.optString("pkg"))) continue;
                ad.put("id", i + 1).put("sid", parse(q.get("sid"), 0)).put("channel", channel)
                        .put("ts", System.currentTimeMillis() - ad.optLong("age"))
                        .put("icon", base + "/portal/img/" + ad.optString("icon"))
                        .put("image", base + "/portal/img/" + ad.optString("image"));
                list.put(ad);
            }
            StandInServer.json(ex, new JSONObject().put("sid", parse(q.get("sid"), 0)).put("list", list).toString());
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void network(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring("/network/".length());
        Map<String, String> q = StandInServer.query(ex);
        String unit = q.get("unit");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            JSONObject file = data("networks.json");
            if (name.endsWith("/track") || unit == null || contains(file.getJSONArray("nofill"), unit)) {
                StandInServer.send(ex, name.endsWith("/track") ? 200 : 204, "text/plain", "");
                return;
            }
            JSONObject formats = file.getJSONObject("ads").optJSONObject(name);
            JSONObject ad = formats == null ? null : formats.optJSONObject(q.getOrDefault("format", ""));
            if (ad == null) {
                StandInServer.send(ex, 204, "text/plain", "");
                return;
            }
            ad = new JSONObject(ad.toString());
            for (Iterator<String> it = ad.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = ad.optString(key);
                if (value.contains("{unit}") || value.contains("{base}")) {
                    ad.put(key, value.replace("{unit}", unit).replace("{base}", base));
                }
            }
            if ("mopub".equals(name)) {
                ad.put("imptracker", new JSONArray().put(base + "/network/mopub/track?e=imp&unit=" + unit))
                        .put("clktracker", base + "/network/mopub/track?e=clk&unit=" + unit);
            }
            final String answer = ad.put("unit", unit).toString();
            final long delay = file.optJSONObject("slow") == null ? 0 : file.getJSONObject("slow").optLong(unit);
            if (delay <= 0) {
                StandInServer.json(ex, answer);
                return;
            }
            // answered from its own thread, so the server goes on serving meanwhile
            new Thread(() -> {
                try {
                    Thread.sleep(delay);
                    StandInServer.json(ex, answer);
                } catch (InterruptedException | IOException e) {
                    ex.close();
                }
            }, "standin-slow").start();
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void avocarrot(HttpExchange ex) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            JSONObject request = new JSONObject(StandInServer.body(ex));
            String placement = request.optString("placement");
            JSONArray all = new JSONObject(StandInServer.data("adsdk/avocarrot.json").replace("{{base}}", base)).getJSONArray("ads");
            JSONArray ads = new JSONArray();
            for (int i = 0; i < all.length() && ads.length() < request.optInt("count", 1); i++) {
                JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
                ads.put(ad.put("id", placement + "-" + (i + 1))
                        .put("icon", base + "/portal/img/" + ad.optString("icon"))
                        .put("image", base + "/portal/img/" + ad.optString("image")));
            }
            StandInServer.json(ex, new JSONObject().put("requestId", placement + "-" + System.currentTimeMillis())
                    .put("ads", ads).toString());
        } catch (JSONException e) {
            StandInServer.send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private static void dataPipe(HttpExchange ex) throws IOException {
        try {
            JSONObject pipe = data("datapipes.json").getJSONObject("pipes").optJSONObject(StandInServer.query(ex).get("pipe"));
            if (pipe == null) {
                StandInServer.send(ex, 404, "text/plain", "no such pipe");
            } else {
                StandInServer.json(ex, pipe.toString());
            }
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void distribution(HttpExchange ex) throws IOException {
        try {
            StandInServer.json(ex, new JSONObject().put("strategy", data("datapipes.json").getString("strategy")).toString());
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
