package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the stats servers: /stats/report takes one JSON record per request (key, pkg, ts,
 * data ...) as StatsManager posts it, /ipl/report one of the install-referrer library (IplLib);
 * tests and the launcher read the records back. Not part of the product.
 */
public final class StatsServer {
    private static final List<String> RECORDS = new ArrayList<>();

    private StatsServer() {
    }

    static void register() {
        StandInServer.route("/stats/report", ex -> {
            String body = StandInServer.body(ex);
            int n;
            synchronized (RECORDS) {
                RECORDS.add(body);
                n = RECORDS.size();
            }
            StandInServer.json(ex, "{\"code\":0,\"received\":" + n + "}");
        });
        // the install-referrer library's reports ({type, header, data}) are kept as key "ipl_" + type
        StandInServer.route("/ipl/report", ex -> {
            JSONObject in = parse(StandInServer.body(ex));
            JSONObject record = new JSONObject();
            try {
                record.put("key", "ipl_" + in.optString("type")).put("data", in.optJSONObject("data"))
                        .put("header", in.optJSONObject("header"));
            } catch (org.json.JSONException e) {
                StandInServer.send(ex, 400, "text/plain", String.valueOf(e));
                return;
            }
            synchronized (RECORDS) {
                RECORDS.add(record.toString());
            }
            StandInServer.json(ex, "{\"code\":0}");
        });
    }

    /** The keys of the records received so far, oldest first. */
    public static List<String> keys() {
        List<String> out = new ArrayList<>();
        for (String r : records()) {
            out.add(parse(r).optString("key"));
        }
        return out;
    }

    /** The data object of the newest record under key, or null. */
    public static JSONObject last(String key) {
        List<String> all = records();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject r = parse(all.get(i));
            if (key.equals(r.optString("key"))) {
                return r.optJSONObject("data");
            }
        }
        return null;
    }

    private static JSONObject parse(String record) {
        try {
            return new JSONObject(record);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    public static List<String> records() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }
}
