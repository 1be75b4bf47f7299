/*
 * Logs each HTTP exchange to logcat after it completes: first the request line and headers, then
 * the elapsed time, status line, headers and full body. Because the body is read in full, the
 * response passed back up the chain carries a rebuilt body holding the same bytes and content
 * type.
 */
package lornevia.theme;

import android.util.Log;

import java.io.IOException;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpLoggingInterceptor implements Interceptor {

	@Override public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();

		// The request is logged only after proceed returns, because its send time is taken from
		// the response.
		Response response = chain.proceed(request);

		logRequest(request, response);

		return logResponse(request, response);
	}

	private Response logResponse(Request request, Response response) throws IOException {
		Protocol protocol = response.protocol();
		Protocol firstFew = Protocol.get(protocol.toString());
		String protocol1 = firstFew.toString();
		int code = response.code();
		String message = response.message();
		ResponseBody body = response.body();
		MediaType mediaType = body.contentType();
		// bytes() reads and closes the body, so the same bytes must be wrapped in a new body
		// before returning.
		byte[] content = body.bytes();
		Response caches = response.cacheResponse();
		long sentRequestAtMillis = response.sentRequestAtMillis();
		long receivedResponseAtMillis1 = response.receivedResponseAtMillis();
		// Elapsed time is the receive time minus the send time; e.g. sent at 1000 and received at
		// 1250 gives 250 ms.
		long spendTime = receivedResponseAtMillis1-sentRequestAtMillis;
		log(" this HTTP request spend "+spendTime+" ms");
		long receivedResponseAtMillis = response.receivedResponseAtMillis();
		log("======↓↓↓response↓↓↓====== received at "+receivedResponseAtMillis);
		log(protocol1+" "+code+" "+message);
		logHeaders(response.headers());
		log("response body:");
		// The body is decoded with the platform default charset.
		log(new String(content));
		log("======↑↑↑response↑↑↑======");
		return response.newBuilder().body(ResponseBody.create(mediaType,content)).build();
	}

	private void logRequest(Request request, Response response) {
		long at = response.sentRequestAtMillis();
		log("======↓↓↓request↓↓↓====== sent at "+at);
		log(request.method()+" "+ request.url().toString()+" ");
		logHeaders(request.headers());
		log("======↑↑↑request↑↑↑======");
	}

	private void logHeaders(Headers headers) {
		Set<String> strings = headers.names();
		for(String key : strings){
			// get returns the last value for a name, so a header repeated with several values logs
			// only one of them.
			String value = headers.get(key);
			log(key + " : " + value);
		}
	}

	private void log(String content) {
		Log.d("Http Logcat",content);
	}
}
