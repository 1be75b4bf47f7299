package lornevia.theme;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP helpers of the video-ad SDK: request headers, redirect targets, and a small caller that
 * sends tracking GETs and POSTs with a retry delay.
 */
public class HttpUtils {
    private final boolean debug;
    private final Map<String, String> headers;
    private int retryDelay;

    public HttpUtils(boolean debug, Map<String, String> headers) {
        this.debug = debug;
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    public static void addHeaders(Map<String, String> headers, HttpURLConnection connection) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
    }

    public static void applyHeaders(Map<String, String> headers, HttpURLConnection connection) {
        addHeaders(headers, connection);
    }

    /** The absolute target of a 3xx answer, or null when it names none. */
    public static String getRedirectUrl(HttpURLConnection connection, String currentUrl) {
        String location = connection.getHeaderField("Location");
        if (location == null) {
            return null;
        }
        try {
            return new URL(new URL(currentUrl), location).toString();
        } catch (Exception e) {
            Logger4.logError(e);
            return null;
        }
    }

    /** Milliseconds to wait before each try after the first. */
    public void setRetryDelay(int millis) {
        this.retryDelay = millis;
    }

    /** Sends a GET, trying retries more times after a failure; true on a 2xx answer. */
    public boolean get(String url, int retries) {
        return send("GET", url, null, retries);
    }

    public boolean post(String url, JSONObject body, Map<String, String> extraHeaders, int retries) {
        Map<String, String> all = new HashMap<>(headers);
        if (extraHeaders != null) {
            all.putAll(extraHeaders);
        }
        return send("POST", url, body, retries, all);
    }

    private boolean send(String method, String url, JSONObject body, int retries) {
        return send(method, url, body, retries, headers);
    }

    private boolean send(String method, String url, JSONObject body, int retries, Map<String, String> hdrs) {
        for (int attempt = 0; attempt <= Math.max(0, retries); attempt++) {
            if (attempt > 0 && retryDelay > 0) {
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod(method);
                addHeaders(hdrs, conn);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                if (in != null) {
                    in.close();
                }
                if (debug) {
                    Logger4.debug("%s %s -> %d", method, url, code);
                }
                if (code / 100 == 2) {
                    return true;
                }
            } catch (Exception e) {
                if (debug) {
                    Logger4.logError(e);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return false;
    }
}
