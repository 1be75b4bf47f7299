package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the video-ad SDK's servers (the ad-config cdn, the geo-info service, the ad
 * list and the scripts of its ad providers). Not part of the product.
 * <ul>
 * <li>/i2w/cdn/adcfg answers data/i2w/adcfg.json: the serving config, placement hierarchy and ad
 * source, with the hierarchy's updated_time set to now.</li>
 * <li>/i2w/api/1/geoinfo answers the geo group and id of data/i2w/geo.json with server_time
 * now.</li>
 * <li>/i2w/cdn/1/adlist?placement=P answers the campaigns of data/i2w/ads.json whose
 * "placements" list P (all of them without P), with {{base}} in urls replaced by this server's
 * url.</li>
 * <li>/i2w/provider/N/script answers the script of ad provider N, data/i2w/providerN.js, as
 * {"script": source}; an unknown N answers 404.</li>
 * </ul>
 */
public final class I2wAdServer {
    private I2wAdServer() {
    }

    static void register() {
        StandInServer.route("/i2w/cdn/adcfg", I2wAdServer::adConfig);
        StandInServer.route("/i2w/api/1/geoinfo", I2wAdServer::geoInfo);
        StandInServer.route("/i2w/cdn/1/adlist", I2wAdServer::adList);
        StandInServer.route("/i2w/provider/", I2wAdServer::providerScript);
    }

    private static void adConfig(HttpExchange ex) throws IOException {
        try {
            adConfigJson(ex);
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void adConfigJson(HttpExchange ex) throws IOException, JSONException {
        JSONObject cfg = new JSONObject(StandInServer.data("i2w/adcfg.json").replace("{{base}}", StandInServer.baseUrl()));
        JSONObject ph = cfg.optJSONObject("ph_cfg");
        if (ph != null) {
            ph.put("updated_time", System.currentTimeMillis());
        }
        StandInServer.json(ex, cfg.toString());
    }

    private static void geoInfo(HttpExchange ex) throws IOException {
        try {
            geoInfoJson(ex);
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void geoInfoJson(HttpExchange ex) throws IOException, JSONException {
        JSONObject geo = new JSONObject(StandInServer.data("i2w/geo.json"));
        geo.put("server_time", System.currentTimeMillis());
        StandInServer.json(ex, geo.toString());
    }

    private static void providerScript(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/i2w/provider/".length()).replace("/script", "");
        if (!id.matches("[0-9]+")) {
            StandInServer.send(ex, 404, "text/plain", "no such provider");
            return;
        }
        String source;
        try {
            source = StandInServer.data("i2w/provider" + id + ".js");
        } catch (IllegalStateException e) {
            StandInServer.send(ex, 404, "text/plain", "no such provider");
            return;
        }
        try {
            StandInServer.json(ex, new JSONObject().put("script", source).toString());
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void adList(HttpExchange ex) throws IOException {
        try {
            adListJson(ex);
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void adListJson(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> q = StandInServer.query(ex);
        String placement = q.get("placement");
        String base = StandInServer.baseUrl();
        JSONArray all = new JSONObject(StandInServer.data("i2w/ads.json").replace("{{base}}", base)).getJSONArray("ads");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            JSONArray placements = ad.optJSONArray("placements");
            boolean match = placement == null;
            for (int j = 0; !match && placements != null && j < placements.length(); j++) {
                match = placement.equals(placements.optString(j));
            }
            if (match) {
                out.put(ad);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("updated_time", System.currentTimeMillis());
        answer.put("ads", out);
        StandInServer.json(ex, answer.toString());
    }
}
