/*
 * Default HttpConfig with fixed answers: caching, gzip and retries on, a retry count of 0,
 * timeouts of 0 and a 10 MiB cache, with URLs passed through unchanged. Cache entries expire after
 * 3 minutes in debug builds or 30 minutes otherwise. Any headers a subclass puts in the headers
 * map are copied onto each connection.
 */
package lornevia.theme;

import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DefaultHttpConfig implements HttpConfig {

	public static final boolean debugMode = DebugFlags.DEBUG;
	/**
	 * 3 * 60 * 1000 = 180000 ms, and 30 * 60 * 1000 = 1800000 ms.
	 */
	public static final long cacheExpiryMillis = debugMode ? 3 * 60 * 1000
			: 30 * 60 * 1000;

	protected Map<String, String> headers;

	@Override
	public synchronized boolean isExpired(String key, long timestamp) {
		// Example: in a release build, an entry stamped 10 minutes ago gives 600000, which is not
		// above 1800000, so it is still fresh.
		return System.currentTimeMillis() - timestamp > cacheExpiryMillis;
	}

	@Override
	public boolean isCacheEnabled() {
		return true;
	}

	@Override
	public String getRequestTag() {
		return null;
	}

	@Override
	public int getRetryCount() {
		return 0;
	}

	@Override
	public int getConnectTimeout() {
		return 0;
	}

	@Override
	public int getReadTimeout() {
		return 0;
	}

	@Override
	public String getUserAgent() {
		return "example-user-agent";
	}

	@Override
	public boolean isGzipEnabled() {
		return true;
	}

	@Override
	public long getMaxCacheSize() {
		return 10 * 1024 * 1024;
	}

	@Override
	public String rewriteUrl(String url) {
		return url;
	}

	@Override
	public void applyHeaders(URLConnection conn) {
		Map<String, String> headers0 = headers;
		// Left null by this class, so no headers are added unless a subclass assigns the map.
		if (headers0 != null && headers0.size() != 0) {
			Iterator<Entry<String, String>> it = headers0.entrySet().iterator();
			Entry<String, String> entry = null;
			while (it.hasNext()) {
				entry = it.next();

				// setRequestProperty replaces any value already set for the same key.
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public boolean isRetryEnabled() {
		return true;
	}

	@Override
	public String extractHost(String requestUrl) {
		if (requestUrl.startsWith("https://")) {
			String[] parts = requestUrl.split("/");
			if (parts.length >= 3) {
				return parts[2];
			}
		}
		return null;
	}

}
