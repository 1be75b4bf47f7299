/*
 * Queues HTTP request tasks on a shared executor and gives each the header set fetched once from
 * the header provider.
 */
package lornevia.theme;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class RequestSender {
	ExecutorService executor = null;
	Map<String, String> headers = null;
	AdContext headerProvider = null;

	public RequestSender(ExecutorService executor, AdContext headerProvider) {
		this.executor = executor;
		this.headerProvider = headerProvider;
	}

	/**
	 * Synchronized so the lazy header fetch in defaultHeaders runs at most once across concurrent
	 * callers.
	 */
	public synchronized void getJson(String url, String param, final JsonCallback cb) {
		executor.execute(new GetRequest(url, param, cb, defaultHeaders()));
	}

	public synchronized void postJson(String url, JSONObject para, final JsonCallback cb) {
		executor.execute(new PostRequest(url, para, cb, defaultHeaders()));
	}

	/**
	 * Queues an HttpPostTask; caller headers win over cached ones with the same name.
	 */
	public synchronized void getStringWithHeaders(String url, final String para, final StringCallback cb, Map<String, String> otherHeaders) {
		executor.execute(new HttpPostTask(url, para, cb, mergeHeaders(defaultHeaders(), otherHeaders)));
	}
	public synchronized void fetchString(String url, final StringCallback cb) {
		executor.execute(new HttpGetTask(url, cb, defaultHeaders()));
	}

	private Map<String, String> defaultHeaders() {
		if (headers == null) {
			// The first call caches the provider's map; a null result is fetched again on the next
			// call.
			headers = headerProvider.getHeaders();
		}

		return headers;
	}

	private Map<String, String> mergeHeaders(Map<String, String> cacheHeaders, Map<String, String> otherHeaders) {
		// A fresh map, so the merge never changes the cached headers.
		Map<String, String> headers = new HashMap();
		if (cacheHeaders != null)
			headers.putAll(cacheHeaders);

		if (otherHeaders != null)
			headers.putAll(otherHeaders);

		return headers;
	}
}
