package lornevia.theme;

/**
 * Told by a network's cache how its load for the controller went. notifyErrors is the flag the
 * controller set on the cache.
 */
public interface ChannelCallback {

    void onLoadSuccess(String network, boolean notifyErrors);

    void onLoadError(String network, boolean notifyErrors);

    void onLoadTimeout(String network, boolean notifyErrors);
}
