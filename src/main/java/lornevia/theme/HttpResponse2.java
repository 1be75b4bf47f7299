package lornevia.theme;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpResponse2 {
    private int statusCode;
    private String body;

    public HttpResponse2(HttpURLConnection conn, String body) throws IOException {
        this.statusCode = conn.getResponseCode();
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
