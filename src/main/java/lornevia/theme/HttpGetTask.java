/*
 * Runs an HTTP GET and calls the StringCallback exactly once: onSuccess with the body text, or
 * onFailure with the last response code. It follows 301, 302 and 303 redirects itself, requests
 * gzip and decodes gzip bodies, and reads a body only for 2xx responses. Any exception ends the
 * attempt; if no response code arrived, onFailure receives -1.
 */
package lornevia.theme;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class HttpGetTask implements Runnable {

    final String url;
    final StringCallback callback;
    final Map<String, String> headers;

    public HttpGetTask(String url, StringCallback callback, Map<String, String> headers) {
        this.url = url;
        this.callback = callback;
        // The copy keeps the Accept and Accept-Encoding values written in run out of the caller's
        // map.
        this.headers = new HashMap<String, String>();
        if (headers != null) this.headers.putAll(headers);
    }

    @Override
    public void run() {
        URL baseURL;
        HttpURLConnection urlConn = null;
        int responseCode = -1;
        String output = null;
        String strUrl = url;

        // Four redirects are followed. On a fifth, redirectCount becomes 5, the continue is
        // skipped, and onFailure receives that 3xx code.
        int redirectCount = 0;
        while (redirectCount < 5)
        {
            try {
                baseURL = new URL(strUrl);

                if (AppSettings.debugMode) Logger4.log("HTTP_GET[%s]", new Object[]{strUrl});

                // Closes the previous hop's connection before opening the redirect target.
                if (urlConn != null) {
                    urlConn.disconnect();
                    urlConn = null;
                }

                urlConn = (HttpURLConnection) baseURL.openConnection();
                urlConn.setConnectTimeout(30000);
                urlConn.setReadTimeout(60000);
                urlConn.setRequestMethod("GET");
                // Redirects are handled by this loop so each hop counts toward the limit and gets
                // the headers again.
                urlConn.setInstanceFollowRedirects(false);
                // Overwrites any Accept or Accept-Encoding value the caller supplied.
                headers.put("Accept", "*/*");
                headers.put("Accept-Encoding", "gzip");
                HttpUtils.addHeaders(headers, urlConn);
                urlConn.connect();

                responseCode = urlConn.getResponseCode();

                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE)
                {
                    InputStream input = null;
                    StringBuilder sb = null;
                    BufferedReader br = null;
                    try {
                        //if response is gzipped, unzip it
                        String encoding = urlConn.getContentEncoding();
                        sb = new StringBuilder();

                        //Open a stream for reading data
                        if (encoding != null && encoding.toLowerCase().indexOf("gzip") != -1) {
                            input = new MultiMemberGzipInputStream(urlConn.getInputStream());
                            br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                        } else {
                            br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                        }

                        String line;
                        // readLine drops line terminators, so a body of "a\nb" is delivered as
                        // "ab".
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        output = sb.toString();
                    }
                    catch (Throwable ex) {}
                    finally {
                        if (input != null) {
                            try { input.close(); } catch (Throwable ex) {}
                        }
                    }
                }
                else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    // If no redirect URL comes back, strUrl becomes null, and control falls
                    // through to onFailure with the 3xx code.
                    strUrl = HttpUtils.getRedirectUrl(urlConn, strUrl);
                    if (strUrl != null) {
                        redirectCount++;
                        // Follow the redirect unless the limit has been reached
                        if (redirectCount < 5) {
                            continue;
                        }
                    }
                }
            } catch (Throwable t) {
            }

            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Throwable t) {
                }
            }

            // Status codes other than 2xx and followed redirects, such as 404 or 304, leave output
            // null and end in onFailure.
            if (output != null) {
                callback.onSuccess(output);
            } else {
                callback.onFailure(responseCode);
            }
            break;
        }
    }
}
