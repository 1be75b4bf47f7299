package lornevia.theme;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Posts the form fields to url?params and returns the status and body; null when the server
 * can't be reached.
 */
public class ConfigHttpClient {
    public ConfigHttpClient(Context context) {
    }

    public PullResponse request(String url, List<NameValuePair> fields, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params.isEmpty() ? url : url + "?" + params).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(URLEncodedUtils.format(fields, "UTF-8").getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            String body = null;
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                body = bytes.toString("UTF-8");
            }
            return new PullResponse(code, body);
        } catch (Exception e) {
            UpdateLog.e("UpdateGuideHttp", "request failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
