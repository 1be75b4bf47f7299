package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad SDK's HTTP client: one GET or POST, answered on the calling thread.
 */
public final class HttpClient {

    private HttpClient() {
    }

    public static void request(URL url, JsonResponseCallback callback, int timeout) {
        send(url, null, callback, timeout);
    }

    /** POSTs body as JSON when it is not null, else GETs. */
    public static void send(URL url, String body, JsonResponseCallback callback, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.getOutputStream().write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            HttpResponse response = new HttpResponse();
            response.headers = connection.getHeaderFields();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            try {
                response.json = text.trim().startsWith("{") ? new JSONObject(text) : null;
            } catch (JSONException e) {
                response.json = null;
            }
            callback.onResponse(status, response);
        } catch (IOException e) {
            callback.onFailure(-1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
