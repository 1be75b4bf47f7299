/*
 * Fetches a URL with HTTP GET and returns the body decoded as UTF-8. Line breaks are removed,
 * because each line is appended without its terminator.
 */
package lornevia.theme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlFetcher implements UrlFetcher {

    /**
     * Used for both the connect and read timeouts, in milliseconds; null keeps the connection's
     * defaults.
     */
    Integer timeout = null;

    HttpUrlFetcher(){
        this(null);
    }

    HttpUrlFetcher(Integer t) {
        this.timeout = t;
    }

    /**
     * Network errors and error responses come out of connect or getInputStream as IOException. The
     * connection is disconnected on every path.
     */
    @Override
    public String fetch(String url) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if( timeout != null ) {
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
            }
            conn.setRequestMethod("GET");
            conn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();

        }finally {
            if( conn != null )
                conn.disconnect();

        }
    }
}
