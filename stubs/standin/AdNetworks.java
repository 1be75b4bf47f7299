package standin;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * What the ad-network stand-ins (stubs/com/facebook/ads, com/google/android/gms/ads, com/mopub,
 * com/durtb, io/presage ...) share: one ad request to the stand-in server's /network/ route, which
 * answers an ad or no fill for the unit id. Without a server (no standin.url) every request is no
 * fill. Answers arrive on the main thread. Not part of the product.
 */
public final class AdNetworks {
    /** No fill, as the networks' error codes say it. */
    public static final int NO_FILL = 3;

    public interface Answer {
        void onFill(JSONObject ad);

        void onNoFill(int code);
    }

    private AdNetworks() {
    }

    public static void request(final String network, final String unit, final String format, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ad = null;
                String base = System.getProperty("standin.url");
                if (base != null && unit != null) {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(base + "/network/" + network + "?unit="
                                + URLEncoder.encode(unit, "UTF-8") + "&format=" + format).openConnection();
                        if (c.getResponseCode() == 200) {
                            ad = new JSONObject(read(c.getInputStream()));
                        }
                        c.disconnect();
                    } catch (Exception e) {
                        ad = null;
                    }
                }
                final JSONObject result = ad;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            answer.onFill(result);
                        } else {
                            answer.onNoFill(NO_FILL);
                        }
                    }
                });
            }
        }, "standin-" + network).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
