package lornevia.theme;

/**
 * Listens to Trending response data
 */
public interface TrendingListener {

    /**
     * TrendingCommand calls these on its background worker thread, not the UI thread.
     */
    void onSuccess(TrendingData trendingData);

    void onError(int errorCode, String errorMessage);
}
