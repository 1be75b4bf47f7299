package lornevia.theme;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an ad request to the Avocarrot ad server and hands the answer to the listener on the main
 * thread. The system property standin.url names another server.
 */
class AdLoadTask extends AsyncTask<Void, Void, Object> {
    static final String AD_SERVER = "https://api.avocarrot.example";

    private final String appKey;
    private final AdRequest2 request;
    private final AdLoadTaskListener listener;

    AdLoadTask(String appKey, AdRequest2 request, AdLoadTaskListener listener, Context context) {
        this.appKey = appKey;
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... params) {
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(System.getProperty("standin.url", AD_SERVER) + "/avocarrot/ads").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("X-Api-Key", appKey == null ? "" : appKey);
            OutputStream out = http.getOutputStream();
            out.write(request.toJson().toString().getBytes("UTF-8"));
            out.close();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Exception("HTTP " + http.getResponseCode());
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            VastUtils.copyStream(in, body);
            in.close();
            return new AdResponse2(body.toString("UTF-8"));
        } catch (Exception e) {
            return e;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof AdResponse2) {
            listener.onAdLoaded(request, (AdResponse2) result);
        } else {
            listener.onAdLoadFailed(request, AdErrorType.NETWORK, (Exception) result);
        }
    }
}
