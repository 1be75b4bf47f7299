/*
 * Sends one JSON object as a POST body and passes a 200 reply, parsed as a JSON object, to the
 * callback; redirects are not followed. Any other status, or a failure before a status is read
 * (reported as -1), goes to onFailure.
 */
package lornevia.theme;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PostRequest implements Runnable {
	public final String url;
	public final JSONObject body;
	public final JsonCallback callback;
	public final Map<String, String> headers;

	public PostRequest(String url, JSONObject body, final JsonCallback callback, Map<String, String> customHeaders) {
		this.url = url;
		this.body = body;
		this.callback = callback;
		// Copied so the content headers set in run stay out of the caller's map.
		this.headers = new HashMap<>();

		if (customHeaders != null) {
			headers.putAll(customHeaders);
		}
	}

	@Override
	public void run() {
		HttpURLConnection http = null;
		int status = -1;
		JSONObject data = null;

		try {
			URL url = new URL(this.url);

			if (AppSettings.debugMode)
				Logger4.info("HTTP_POST[%s]", this.url);

			http = (HttpURLConnection) url.openConnection();

			http.setConnectTimeout(30 * 1000);
			http.setReadTimeout(60 * 1000);
			http.setRequestMethod("POST");
			http.setInstanceFollowRedirects(false);
			http.setDoOutput(true);
			http.setDoInput(true);

			headers.put("Content-Type", "application/json");
			headers.put("Accept", "*/*");

			HttpUtils.applyHeaders(headers, http);

			String msg = body.toString();
			// Getting the output stream opens the connection, so the headers have to be applied
			// before this line; the later connect call changes nothing.
			http.getOutputStream().write(msg.getBytes("UTF-8"));

			http.connect();
			status = http.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				StringBuilder buffer = new StringBuilder();
				// The reply is decoded with the platform default charset, unlike the request body,
				// which is sent as UTF-8.
				BufferedReader in2 = new BufferedReader(new InputStreamReader(http.getInputStream()));
				for (String line; (line = in2.readLine()) != null; ) {
					buffer.append(line);
				}

				data = new JSONObject(buffer.toString());
			}
		} catch (Throwable ignored) {
			// failures are reported through the status code below
		} finally {
			if (http != null) try {
				http.disconnect();
			} catch (Throwable ignored) {
			}
		}

		// A null body throws inside the try and ends as onFailure(-1).
		if (status == HttpURLConnection.HTTP_OK && data != null) {
			callback.onSuccess(data);
		} else {
			callback.onFailure(status);
		}
	}
}
