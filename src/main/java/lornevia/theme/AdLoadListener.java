package lornevia.theme;

/**
 * Outcome of an AdLoader.
 */
public interface AdLoadListener {
    void onLoaded();

    void onFailed();
}
