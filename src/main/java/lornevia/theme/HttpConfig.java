package lornevia.theme;

import java.net.URLConnection;

/**
 * Settings of an HTTP client: caching, retries, time-outs, headers and url rewriting.
 */
public interface HttpConfig {
    boolean isExpired(String key, long timestamp);

    boolean isCacheEnabled();

    String getRequestTag();

    int getRetryCount();

    int getConnectTimeout();

    int getReadTimeout();

    String getUserAgent();

    boolean isGzipEnabled();

    long getMaxCacheSize();

    String rewriteUrl(String url);

    void applyHeaders(URLConnection conn);

    boolean isRetryEnabled();

    String extractHost(String requestUrl);
}
