/*
 * Sends a UTF-8 body by HTTP POST and, from the finally block, calls the StringCallback once. Only
 * status 200 with a readable body reaches onSuccess; any other status, an unfollowed redirect or
 * any exception goes to onFailure with the last response code, or -1 if none arrived.
 */
package lornevia.theme;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpPostTask implements Runnable {

    public final String url;
    public final StringCallback callback;
    public final String body;
    public final Map<String, String> headers;

    public HttpPostTask(String url, String body, StringCallback callback, Map<String, String> headers) {
        this.url = url;
        this.body = body;
        this.callback = callback;
        // The copy keeps the default Accept value written in run out of the caller's map.
        this.headers = new HashMap<String, String>();
        if (headers != null) this.headers.putAll(headers);
    }

    @Override
    public void run() {
        URL baseURL = null;
        HttpURLConnection urlConn = null;
        int responseCode = -1;
        String output = null;

        try {
            baseURL = new URL(url);
            if (AppSettings.debugMode) Logger4.log("HTTP_POST[%s]", new Object[]{url});

            urlConn = (HttpURLConnection) baseURL.openConnection();
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(60000);
            urlConn.setRequestMethod("POST");
            urlConn.setInstanceFollowRedirects(false);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            // Unlike the GET task, this keeps a caller-supplied Accept value and does not request
            // gzip.
            if (headers.get("Accept") == null) headers.put("Accept", "*/*");
            HttpUtils.addHeaders(headers, urlConn);

            OutputStream os = urlConn.getOutputStream();
            // A null body throws here, which the outer catch swallows, so onFailure receives -1.
            os.write(body.toString().getBytes("UTF-8"));
            urlConn.connect();

            responseCode = urlConn.getResponseCode();
            // Only 200 counts; 201 or 204 still lead to onFailure with that code.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                StringBuilder sb = null;
                BufferedReader br = null;
                try {
                    InputStream input;
                    sb = new StringBuilder();
                    input = urlConn.getInputStream();
                    // Decoded with the platform default charset, and readLine drops line breaks,
                    // so lines are joined with no separators.
                    br = new BufferedReader(new InputStreamReader(input));

                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    output = sb.toString();

                } catch (Throwable ex) {
                }
            }
        }
        catch (Throwable t) {
        }
        finally {
            if (urlConn != null) {
                try { urlConn.disconnect(); } catch (Throwable t) { }
            }

            // A read failure after a 200 leaves output null, so onFailure receives 200.
            if (responseCode == HttpURLConnection.HTTP_OK && output != null) {
                callback.onSuccess(output);
            } else {
                callback.onFailure(responseCode);
            }
        }
    }
}
