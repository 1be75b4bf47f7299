/*
 * Builds a GET request for recommended themes from a base URL, a path and the paging parameters.
 * It enqueues the request on the shared client with the network forced, so the HTTP cache does not
 * answer it.
 */
package lornevia.theme;

import android.net.Uri;

import com.cyrilor.funnykeyboard.theme.recomend.RecThemeRequestParam;

import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class ThemeRequest {

	private static final String URL_THEME_DATA = System.getProperty("standin.url", "https://api.themes.example") + "/portal/theme/get.do";

	public static Call requestThemes(RecThemeRequestParam param, ResponseCallback cb) {
		Request.Builder builder = buildRequest(URL_THEME_DATA, param);
		builder.cacheControl(CacheControl.FORCE_NETWORK);
		Request request = builder.build();
		HttpClientHolder clientWrapper = HttpClientHolder.getInstance();
		return clientWrapper.enqueue(request, cb);
	}

	private static Request.Builder buildRequest(String url, RecThemeRequestParam param) {
		// The URL is split and rebuilt so the param object can add to the same HttpUrl builder; a
		// port of -1 means the URL named none.
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		int port = uri.getPort();
		List<String> paths = uri.getPathSegments();
		HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
		httpBuilder.scheme(scheme); // https
		httpBuilder.host(host);
		if (port != -1) {
			httpBuilder.port(port); // if exists
		}
		// Each segment is added in order; e.g. /portal/theme/get.do becomes portal, theme, get.do.
		for (String path : paths) {
			httpBuilder.addPathSegments(path);
		}
		param.applyParam(httpBuilder);
		HttpUrl huri = httpBuilder.build();
		Request.Builder builder = new Request.Builder();
		return builder.get().url(huri);
	}
}
