package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in of the grid ad server. Not part of the product.
 * <ul>
 * <li>/grid/ads?sid=&amp;pn= answers {"sid","list":[ad]} with the ads of that sid in
 * data/grid/ads.json (an empty list for another sid or page); every media name (a *Url value other
 * than storeUrl) becomes a link to /grid/media/NAME.</li>
 * <li>/grid/media/NAME serves data/grid/NAME, honouring a "Range: bytes=N-" header with a 206
 * answer of the rest, as resumed downloads ask.</li>
 * <li>/grid/report takes the show, click, install, store and fallback events (recorded).</li>
 * </ul>
 */
public final class GridAdRoutes {
    private GridAdRoutes() {
    }

    static void register() {
        StandInServer.route("/grid/ads", GridAdRoutes::ads);
        StandInServer.route("/grid/media/", GridAdRoutes::media);
        StandInServer.route("/grid/report", GridAdRoutes::report);
    }

    private static void ads(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        String sid = q.getOrDefault("sid", "");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/grid/media/";
        try {
            JSONArray all = new JSONObject(StandInServer.data("grid/ads.json")).optJSONArray(sid);
            JSONArray list = new JSONArray();
            if (all != null && "1".equals(q.getOrDefault("pn", "1"))) {
                for (int i = 0; i < all.length(); i++) {
                    JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
                    for (Iterator<String> it = ad.keys(); it.hasNext(); ) {
                        String key = it.next();
                        if (key.endsWith("Url") && !"storeUrl".equals(key)) {
                            ad.put(key, base + ad.getString(key));
                        }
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

    private static void media(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File f = new File(System.getProperty("standin.data", "stubs/standin/data"), "grid/" + name);
        if (!f.isFile()) {
            StandInServer.send(ex, 404, "text/plain", "no media " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.length() - 1)));
        }
        String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "video/mp4";
        ex.getResponseHeaders().set("Content-Type", type);
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        byte[] body = Arrays.copyOfRange(bytes, from, bytes.length);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void report(HttpExchange ex) throws IOException {
        StandInServer.json(ex, "{\"ok\":true}");
    }
}
