/*
 * Performs one JSON GET on an executor thread. It sends JSON and gzip accept headers, does not
 * follow redirects, reads a 200 body, decompresses it when the server reports gzip, and parses it
 * as a JSON object. Only a 200 with parseable JSON reaches onSuccess; every other outcome calls
 * onFailure with the status, which is -1 when no response code was read.
 */
package lornevia.theme;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class GetRequest implements Runnable {
	final String url;
	final JsonCallback callback;

	final Map<String, String> headers;

	public GetRequest(String url, String param, final JsonCallback callback, Map<String, String> customHeaders) {
		// param is appended as it is, so it has to bring any ? or & separator itself.
		this.url = url + (param == null ? "" : param);
		this.callback = callback;
		// Headers are copied into a private map, so the Accept values added in run never touch the
		// caller's map.
		this.headers = new HashMap<>();

		if (customHeaders != null)
			headers.putAll(customHeaders);
	}

	@Override
	public void run() {
		HttpURLConnection http = null;
		InputStream in = null;
		int status = -1;
		JSONObject data = null;

		try {
			URL url = new URL(this.url);

			if (AppSettings.debugMode)
				Logger4.info("HTTP_GET[%s]", this.url);

			http = (HttpURLConnection) url.openConnection();

			http.setConnectTimeout(30 * 1000);
			http.setReadTimeout(60 * 1000);
			http.setRequestMethod("GET");
			http.setInstanceFollowRedirects(false);

			headers.put("Accept", "application/json");
			headers.put("Accept-Encoding", "gzip");

			HttpUtils.applyHeaders(headers, http);

			http.connect();
			status = http.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				BufferedReader in2;
				String contentEncoding = http.getContentEncoding();
				StringBuilder buffer = new StringBuilder();

				// Gzip replies are decoded as UTF-8; plain replies use the platform default
				// charset.
				if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) {
					// 如果Server端返回的是gzip压缩
					InputStream raw = http.getInputStream();
					in = new MultiMemberGzipInputStream(raw);
					in2 = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				} else {
					// 如果Server端返回的是普通数据,非gzip压缩
					in2 = new BufferedReader(new InputStreamReader(http.getInputStream()));
					in = null;
				}

				// Lines are joined without separators, which JSON parsing tolerates.
				for (String line; (line = in2.readLine()) != null; ) {
					buffer.append(line);
				}

				data = new JSONObject(buffer.toString());
			}
		} catch (Throwable ignored) {
			// failures are reported through the status code below
		} finally {
			if (in != null) try {
				in.close();
			} catch (Throwable ignored) {
			}
			if (http != null) try {
				http.disconnect();
			} catch (Throwable ignored) {
			}
		}

		// A 200 whose body fails to parse leaves data null and reports onFailure(200).
		if (status == HttpURLConnection.HTTP_OK && data != null) {
			callback.onSuccess(data);
		} else {
			callback.onFailure(status);
		}
	}
}
