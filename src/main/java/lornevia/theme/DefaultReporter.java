package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each report of the install-referrer library as one JSON record ({type, sign, env, lc,
 * pkg, ver, os, ...}) to its server: the placeholder host of the config's env, or the server the
 * system property standin.url names.
 */
public class DefaultReporter implements Reporter {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private final IplConfig config;
    private Context context;
    private String sign;
    private JSONObject header = new JSONObject();

    public DefaultReporter(Context context, IplConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.sign = config.sign;
        refresh();
    }

    @Override
    public void report(JSONObject data) {
        send("data", data);
    }

    @Override
    public void reportEvent(String name) {
        send("event", put(new JSONObject(), "name", name));
    }

    @Override
    public void reportReferrer(ReferrerSource referrer) {
        send("referrer", put(new JSONObject(), "referrer", referrer == null ? null : referrer.getReferrerUrl()));
    }

    @Override
    public void reportInstallInfo(ReferrerData data) {
        try {
            send("install", data.toJson());
        } catch (JSONException e) {
            Log.e("IPLLib", "install info", e);
        }
    }

    @Override
    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public void refresh() {
        JSONObject h = new JSONObject();
        put(h, "sign", sign);
        put(h, "env", config.env);
        put(h, "lc", config.langCode);
        put(h, "pkg", context.getPackageName());
        put(h, "os", String.valueOf(Build.VERSION.SDK_INT));
        try {
            put(h, "ver", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            put(h, "ver", "");
        }
        header = h;
    }

    @Override
    public void updateContext(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void checkSender() {
        if (sign == null || sign.isEmpty()) {
            throw new IllegalStateException("no sign to report with");
        }
    }

    private static JSONObject put(JSONObject o, String name, Object value) {
        try {
            o.put(name, value == null ? "" : value);
        } catch (JSONException e) {
            // names are never null here
        }
        return o;
    }

    private void send(String type, JSONObject data) {
        JSONObject record = new JSONObject();
        put(record, "type", type);
        put(record, "header", header);
        put(record, "data", data);
        String server = "prod".equals(config.env) ? "https://ipl.example" : "https://sandbox.ipl.example";
        Request request = new Request.Builder()
                .url(System.getProperty("standin.url", server) + "/ipl/report")
                .post(RequestBody.create(JSON, record.toString())).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (LibConfig.debug) {
                    Log.w("IPLLib", "report failed: " + e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
