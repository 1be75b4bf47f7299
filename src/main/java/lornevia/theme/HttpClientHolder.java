/*
 * Holds one eagerly created OkHttpClient with 5-second connect and read timeouts and a disk cache
 * under the app cache directory, and enqueues requests on it. Creating the instance needs
 * ThemeApplication.getInstance() to be available.
 */
package lornevia.theme;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientHolder {

	private static final HttpClientHolder INSTANCE = new HttpClientHolder();
	private boolean debugLogging = false;
	private OkHttpClient client = null;

	private HttpClientHolder() {
		final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(5, TimeUnit.SECONDS);
		builder.readTimeout(5, TimeUnit.SECONDS);
		// With debugLogging as initialized (false), no logging interceptor is added.
		if (debugLogging) {
			builder.addInterceptor(new HttpLoggingInterceptor());
		}
		File cacheDir = new File(ThemeApplication.getInstance().getCacheDir(),"okhttp_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		// The cache limit is 10 * 1024 = 10240 bytes.
		builder.cache(new Cache(cacheDir,10 * 1024));
		client = builder.build();
	}

	public static HttpClientHolder getInstance() {
		return INSTANCE;
	}

	public Call enqueue(Request request, ResponseCallback callback) {
		// onStart runs synchronously on the caller's thread before the call is queued.
		callback.onStart();
		Call call = client.newCall(request);
		call.enqueue(callback);
		return call;
	}

}
