package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the scenery ad server and the update-guide config server. Not part of the product.
 * <ul>
 * <li>/scenery/ads?sid=&amp;pn= answers {"sid","list":[ad]} with the ads of that sid in
 * data/scenery/ads.json (an empty list for another sid or page); each smallGifUrl becomes a link to
 * /scenery/gif/NAME, which serves data/scenery/NAME.</li>
 * <li>/appLock/getConf and /upgrade/appLock/getConf (POST, form field conf_utime) answer
 * {"conf":{"utime","data"}} from data/updateguide/conf.json, or 304 when the client already has
 * that utime.</li>
 * </ul>
 */
public final class ScenerySiteRoutes {
    private ScenerySiteRoutes() {
    }

    static void register() {
        StandInServer.route("/scenery/ads", ScenerySiteRoutes::ads);
        StandInServer.route("/scenery/gif/", ScenerySiteRoutes::gif);
        StandInServer.route("/appLock/getConf", ScenerySiteRoutes::updateConf);
        StandInServer.route("/upgrade/appLock/getConf", ScenerySiteRoutes::updateConf);
    }

    private static void ads(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        String sid = q.getOrDefault("sid", "");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/scenery/gif/";
        try {
            JSONArray all = new JSONObject(StandInServer.data("scenery/ads.json")).optJSONArray(sid);
            JSONArray list = new JSONArray();
            if (all != null && "1".equals(q.getOrDefault("pn", "1"))) {
                for (int i = 0; i < all.length(); i++) {
                    JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
                    if (ad.has("smallGifUrl")) {
                        ad.put("smallGifUrl", base + ad.getString("smallGifUrl"));
                    }
                    list.put(ad);
                }
            }
            StandInServer.json(ex, new JSONObject().put("sid", Integer.parseInt("0" + sid.replaceAll("\\D", "")))
                    .put("list", list).toString());
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void gif(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File f = new File(System.getProperty("standin.data", "stubs/standin/data"), "scenery/" + name);
        if (!f.isFile()) {
            StandInServer.send(ex, 404, "text/plain", "no gif " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/gif");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void updateConf(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : StandInServer.body(ex).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            JSONObject conf = new JSONObject(StandInServer.data("updateguide/conf.json"));
            if (String.valueOf(conf.getLong("utime")).equals(form.get("conf_utime"))) {
                ex.sendResponseHeaders(304, -1);
                ex.close();
                return;
            }
            StandInServer.json(ex, new JSONObject().put("conf", conf).toString());
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }
}
