package lornevia.theme;

/**
 * Called from handleCompletion at most once a second.
 */
public interface ProgressCallback
{
    public void onProgress(int position);
}
