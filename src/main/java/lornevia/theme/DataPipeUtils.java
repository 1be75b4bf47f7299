package lornevia.theme;

import android.content.Context;
import android.net.Uri;

import java.net.URL;

/**
 * Keeps the last data of each data pipe and fetches it from the data-pipe server; a fetched value
 * is stored and dispatched to the pipe's listeners on the main thread. The system property
 * standin.url names another server.
 */
public final class DataPipeUtils {
    private static final String SERVER = "https://datapipe.example";

    private DataPipeUtils() {
    }

    private static Context context() {
        return DataPipeProxy.getAppContext();
    }

    /** The stored data of the pipe, or null. */
    public static String getRawData(String pipeName) {
        return context().getSharedPreferences("data_pipe_raw", Context.MODE_PRIVATE).getString(pipeName, null);
    }

    static void saveRawData(String pipeName, String data) {
        context().getSharedPreferences("data_pipe_raw", Context.MODE_PRIVATE).edit().putString(pipeName, data).apply();
    }

    /** Fetches the pipe's data in the background; an answer with data replaces the stored data. */
    static void fetch(final String pipeName) {
        final String url = Uri.parse(System.getProperty("standin.url", SERVER) + "/datapipe/get").buildUpon()
                .appendQueryParameter("pipe", pipeName).appendQueryParameter("pkg", context().getPackageName())
                .appendQueryParameter("strategy", StrategyManager.getStrategy()).build().toString();
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.request(new URL(url), new JsonResponseCallback() {
                        @Override
                        public void onResponse(int status, final HttpResponse response) {
                            if (status != 200 || response.json == null) {
                                return;
                            }
                            saveRawData(pipeName, response.json.toString());
                            ThreadUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    DataPipeProxy.dispatch(pipeName, response.json.toString());
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            DistributeLog.logInfo("data pipe " + pipeName + " not fetched: " + message);
                        }
                    }, 15000);
                } catch (java.net.MalformedURLException e) {
                    DistributeLog.logInfo("bad data pipe url " + url);
                }
            }
        });
    }
}
