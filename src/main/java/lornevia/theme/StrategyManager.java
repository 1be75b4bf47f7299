package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * The distribution strategy (the A/B group the data pipes answer for): asked from the strategy
 * server at start and again after DistributeStrategyConfig's delay while requests remain; until
 * one answer arrives it is "unknown".
 */
public final class StrategyManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private StrategyManager() {
    }

    public static String getStrategy() {
        return StrategyPrefs.getStrategy();
    }

    /** Asks the strategy server once now, and schedules the next request. */
    public static void refresh() {
        final String url = String.format(DistributeStrategyConfig.getStrategyUrl(),
                DataPipeProxy.getAppContext().getPackageName(), StrategyPrefs.getChannel() == null ? "" : StrategyPrefs.getChannel());
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.request(new URL(url), new JsonResponseCallback() {
                        @Override
                        public void onResponse(int status, HttpResponse response) {
                            String strategy = response.json == null ? null : response.json.optString("strategy", null);
                            if (status == 200 && strategy != null) {
                                StrategyPrefs.setStrategy(strategy);
                                StrategyPrefs.setFirstStartup(false);
                            }
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            DistributeLog.logInfo("strategy not fetched: " + message);
                        }
                    }, 15000);
                } catch (java.net.MalformedURLException e) {
                    DistributeLog.logInfo("bad strategy url " + url);
                }
            }
        });
        int remaining = StrategyPrefs.getRequestRemaining();
        if (remaining > 0) {
            StrategyPrefs.setRequestRemaining(remaining - 1);
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, DistributeStrategyConfig.getNextRefreshDelay());
        }
    }
}
