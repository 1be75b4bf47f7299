package lornevia.theme;

import android.content.Context;
import android.net.Uri;

import com.duapps.ad.entity.AdModel;

import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches ad lists from the SDK's own ad server (channels download, online, dlh, inmobi, cmbrand,
 * the feed ads, and the timed "download_tp" pull) in the background and answers on the main
 * thread. The system property standin.url names another server.
 */
public class AdLoader3 {
    private static final String AD_SERVER = "https://api.example";
    private static final Map<Context, AdLoader3> INSTANCES = new WeakHashMap<Context, AdLoader3>();
    private final Context context;

    private AdLoader3(Context context) {
        this.context = context;
    }

    /** One per application. */
    public static synchronized AdLoader3 getInstance(Context context) {
        Context app = context.getApplicationContext();
        AdLoader3 instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new AdLoader3(app);
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    private static String server() {
        return System.getProperty("standin.url", AD_SERVER);
    }

    /** The address the ad server's name resolves to, for the stats; null when unknown. */
    public static String resolveIp(String type) {
        try {
            return InetAddress.getByName(Uri.parse(server()).getHost()).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** Up to count feed ads of sid. */
    public void load(int sid, int page, AdLoadCallback<AdModel> callback, int count) {
        request(Uri.parse(server() + "/adunion/ads").buildUpon().appendQueryParameter("channel", "taboola")
                .appendQueryParameter("count", String.valueOf(count)), sid, page, callback);
    }

    /** The timed pull of sid's download ads, for the package pkg (all when empty) and ad type. */
    public void load(int sid, int page, AdLoadCallback<AdModel> callback, String pkg, int adType) {
        request(Uri.parse(server() + "/adunion/ads").buildUpon().appendQueryParameter("channel", "download_tp")
                .appendQueryParameter("pkg", pkg == null ? "" : pkg)
                .appendQueryParameter("type", String.valueOf(adType)), sid, page, callback);
    }

    /** Up to count ads of sid on one channel. */
    public void load(int sid, String channel, int count, AdLoadCallback<AdModel> callback) {
        request(Uri.parse(server() + "/adunion/ads").buildUpon().appendQueryParameter("channel", channel)
                .appendQueryParameter("count", String.valueOf(count)), sid, 1, callback);
    }

    private void request(final Uri.Builder uri, int sid, int page, final AdLoadCallback<AdModel> callback) {
        final String url = uri.appendQueryParameter("sid", String.valueOf(sid))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("appKey", AdConfigManager.getInstance(context).getAppKey()).build().toString();
        callback.onStart();
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.request(new URL(url), new JsonResponseCallback() {
                        @Override
                        public void onResponse(final int status, final HttpResponse response) {
                            ThreadUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 200 && response.json != null) {
                                        callback.onSuccess(status, AdModel.a(response.json));
                                    } else {
                                        callback.onFail(status, "no ads");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(final int status, final String message) {
                            ThreadUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(status, message);
                                }
                            });
                        }
                    }, 15000);
                } catch (java.net.MalformedURLException e) {
                    callback.onFail(-102, e.toString());
                }
            }
        });
    }
}
