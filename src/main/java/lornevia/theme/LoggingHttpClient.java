package lornevia.theme;

import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * An HTTP client that can log each request as a curl command line through requestLogger.
 */
class LoggingHttpClient extends DefaultHttpClient {
    /**
     * Null (no logging) unless set.
     */
    TagLogger requestLogger;

    LoggingHttpClient() {
        addRequestInterceptor(new LogRequestInterceptor(this));
    }

    /**
     * The request as a curl command; Authorization and Cookie headers only when logAuthToken.
     */
    static String toLogString(HttpUriRequest request, boolean logAuthToken) {
        StringBuilder builder = new StringBuilder("curl -X ").append(request.getMethod());
        for (Header header : request.getAllHeaders()) {
            if (!logAuthToken && (header.getName().equals("Authorization") || header.getName().equals("Cookie"))) {
                continue;
            }
            builder.append(" --header \"").append(header.toString().trim()).append('"');
        }
        return builder.append(" \"").append(request.getURI()).append('"').toString();
    }
}
