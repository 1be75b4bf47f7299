package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in of the theme portal: /portal/theme/get.do?type=3&pn=&ps= answers one page of the
 * themes in data/portal/themes.json ({"code":0,"data":{"pn","ps","themes":[{img_s,img_l,pkg,
 * share_url}]}}), an empty list for a page past the end or below 1; /portal/img/NAME serves the
 * preview images of data/portal/. Not part of the product.
 */
public final class ThemePortal {
    private ThemePortal() {
    }

    static void register() {
        StandInServer.route("/portal/theme/get.do", ThemePortal::themes);
        StandInServer.route("/portal/img/", ThemePortal::image);
    }

    private static void themes(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        int pn = parse(q.get("pn"), 1);
        int ps = Math.max(1, parse(q.get("ps"), 10));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            JSONArray all = new JSONObject(StandInServer.data("portal/themes.json")).getJSONArray("themes");
            JSONArray page = new JSONArray();
            if ("3".equals(q.get("type"))) {
                for (int i = Math.max(0, (pn - 1) * ps); i < Math.min(all.length(), pn * ps); i++) {
                    JSONObject t = all.getJSONObject(i);
                    JSONObject out = new JSONObject();
                    out.put("pkg", t.getString("pkg"));
                    out.put("img_s", base + "/portal/img/" + t.getString("img"));
                    out.put("img_l", base + "/portal/img/" + t.getString("img"));
                    out.put("share_url", "https://play.example/store/apps/details?id=" + t.getString("pkg"));
                    page.put(out);
                }
            }
            JSONObject data = new JSONObject().put("pn", pn).put("ps", ps).put("themes", page);
            StandInServer.json(ex, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (JSONException e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void image(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File f = new File(System.getProperty("standin.data", "stubs/standin/data"), "portal/" + name);
        if (!f.isFile()) {
            StandInServer.send(ex, 404, "text/plain", "no image " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
