/*
 * Apache HttpClient request interceptor that logs the string built by
 * LoggingHttpClient.toLogString. It does so only when the client's requestLogger is set and
 * loggable and the request is an HttpUriRequest. Requests of other kinds pass through without
 * logging.
 */
package lornevia.theme;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Debug interceptor to log request details.
 */
class LogRequestInterceptor implements HttpRequestInterceptor {
    final LoggingHttpClient client;

    LogRequestInterceptor(LoggingHttpClient client) {
        this.client = client;
    }

    public void process(HttpRequest request, HttpContext context) {
        TagLogger requestLogger = client.requestLogger;
        if (requestLogger != null && requestLogger.isLoggable() &&
                request instanceof HttpUriRequest) {
            String logMessage = LoggingHttpClient.toLogString((HttpUriRequest) request, false);
            requestLogger.log(logMessage);
        }
    }
}
