package lornevia.theme;

/**
 * Callbacks of one ad-list request (CacheManager.requestAds, AdRequester.request).
 */
public interface AdListRequestListener {
    void onStart();

    void onSuccess(int statusCode, AdListParser parser);

    void onFailure(int statusCode, String message);
}
