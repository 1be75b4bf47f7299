package lornevia.theme;

/**
 * Called from handleReady at most once a second.
 */
public interface ProgressCallback
{
    public void onProgress(int position);
}
