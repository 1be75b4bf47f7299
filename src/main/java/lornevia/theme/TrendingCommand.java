/*
 * Fetches the trending feed on the executor's background thread. It builds the request address
 * from the settings, opens an HTTP connection, and on status 200 reads and parses the body and
 * passes the result to the listener. Other statuses and failures reach the listener's onError with
 * code 100 for connection problems and code 200 for JSON parse errors. The connection is
 * disconnected in every path that opened it.
 */
package lornevia.theme;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Creates and Executes Trending Network call
 */
public class TrendingCommand implements Runnable {
    private final TrendingSettings settings;
    private final TrendingListener listener;
    private Context context;

    public TrendingCommand(TrendingSettings settings, Context context,
            TrendingListener listener) {
        this.settings = settings;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Lowers the priority of the calling thread, which is the executor's only worker, so the
        // lower priority also stays in place for later tasks on that thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection connection = null;
        try {
            URL tnurl = new URL(buildUrl().toString());
            if (BuildConfig.DEBUG)
                Log.d("TrendingCommand", "TN url - " + tnurl);
            connection = (HttpURLConnection) tnurl.openConnection();
            switch (connection.getResponseCode()) {
                case 200:
                    TrendingData resp = TrendingResponseParser
                            .parseTrendingJson(TrendingUtils.readStream(connection
                                    .getInputStream()));
                    listener.onSuccess(resp);
                    break;
                case 404:
                    listener.onError(100, "404 from Trending Endpoint");
                    break;
                // Any other status, such as 500, is reported as code 100 with the status number in
                // the message.
                default:
                    listener.onError(100, "Unhandled response code - " + connection
                            .getResponseCode());
            }
        } catch (JSONException je) {
            listener.onError(200, "Exception parsing JSON");
        } catch (Exception e) {
            // Any other failure, such as an I/O error, is reported as a network error.
            listener.onError(100, "Error connecting to server. Please try later.");
            Log.e("TrendingCommand", "Trending command Exception - ");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The base address comes from a system property with a built-in default; the API path and
     * category are added to it, then the app, device and type parameters from TrendingUtils.
     */
    private Uri buildUrl() {
        // The system property standin.url names another server.
        Uri.Builder uriBuilder = Uri.parse(System.getProperty("standin.url", "https://syndication.site.yahoo.net") + "/sapps/api/v1")
                .buildUpon();
        uriBuilder.appendQueryParameter("category", settings.getCategory());
        uriBuilder = TrendingUtils.appendQueryParams(context, uriBuilder, settings);
        return uriBuilder.build();
    }
}
