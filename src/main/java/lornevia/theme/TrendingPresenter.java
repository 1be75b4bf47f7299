/*
 * Starts a trending load and receives the result or the error from TrendingCommand on the
 * background thread, then moves the work to the main thread through Handler posts. A successful
 * result is trimmed to the configured count and turned into one view per term. An error is first
 * logged through an instrumentation beacon and then delivered to the view callback.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class TrendingPresenter implements TrendingListener {
    TrendingViewCallback callback;
    Context context;
    TrendingSettings settings;

    public void load(Context context, TrendingViewCallback callback,
            TrendingSettings settings) {
        this.context = context;
        this.callback = callback;
        if (settings == null) {
            throw new NullPointerException("settings can't be null");
        }
        this.settings = settings;
        // When there is no network, the error is posted directly and reportEvent is skipped.
        if (TrendingUtils.isNetworkAvailable(this.context)) {
            TaskExecutor2.getInstance()
                    .execute(new TrendingCommand(this.settings, this.context, this));
        } else {
            postError(100, "No Network connection");
        }
    }


    @Override
    public void onSuccess(TrendingData trendingData) {
        ArrayList<TrendItem> trendItems = trendingData.getItems();
        // For example, with 15 items and a count of 10, subList(10, 15) is cleared, which leaves
        // the first 10 items in the same list.
        if (settings.getCount() < trendItems.size()) {
            trendItems.subList(settings.getCount(), trendItems.size()).clear();
        }

        final ArrayList views = new ArrayList<>();
        // With zero items no task is posted, so onViewsReady is never called.
        for (TrendItem term : trendItems) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new TermViewTask(this, trendItems, term, views));
        }
    }

    /**
     * Checks if a given item is a commercial one
     *
     * @param item trending item
     * @return returns {@link Boolean#TRUE} if it is commercial, {@link Boolean#FALSE} otherwise
     */
    boolean isCommercial(TrendItem item) {
        if (item.getName().equalsIgnoreCase("commercial")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        reportEvent(errorTag(errorCode), errorMessage);
        postError(errorCode, errorMessage);
    }

    private String errorTag(int erroCode) {
        // Code 100 maps to the network tag; any other code, such as the parser's 200, maps to the
        // JSON tag.
        return (erroCode == 100 ? "native_nw_error" : "native_json_error");
    }

    private void postError(int errorCode, String errorMessage) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new TrendingErrorReporter(this, errorCode, errorMessage));
    }

    private void reportEvent(String eventType, String errorMsg) {
        InstrumentationBeacon instrumentationBeacon = new InstrumentationBeacon(context, eventType,
                settings);
        instrumentationBeacon.setErrorMsg(errorMsg);
        TaskExecutor2.getInstance().execute(instrumentationBeacon);

    }
}
