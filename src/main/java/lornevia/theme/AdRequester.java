package lornevia.theme;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Requests the scene ads of a sid from the ad server on the worker thread; a good answer is kept
 * as the scene ad cache and handed to the listener parsed.
 */
public class AdRequester {
    /** The ad server; the system property standin.url points it at another server. */
    private static final String AD_SERVER = "https://scenery-ads.example";
    private static AdRequester instance;
    private final Context context;

    private AdRequester(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdRequester getInstance(Context context) {
        if (instance == null) {
            instance = new AdRequester(context);
        }
        return instance;
    }

    public void request(final int sid, final int page, final AdListRequestListener listener) {
        listener.onStart();
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                String channel = DeviceInfoProvider.getInstance(context).getChannel();
                String url = Uri.parse(System.getProperty("standin.url", AD_SERVER) + "/scenery/ads").buildUpon()
                        .appendQueryParameter("sid", String.valueOf(sid))
                        .appendQueryParameter("pn", String.valueOf(page))
                        .appendQueryParameter("pkg", context.getPackageName())
                        .appendQueryParameter("channel", channel)
                        .build().toString();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.onFailure(code, "http " + code);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    String body = out.toString("UTF-8");
                    AdListParser parser = new AdListParser(channel, new JSONObject(body), "scenery");
                    SceneUtils.setAdCache(context, body);
                    listener.onSuccess(code, parser);
                } catch (Exception e) {
                    listener.onFailure(-1, String.valueOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
