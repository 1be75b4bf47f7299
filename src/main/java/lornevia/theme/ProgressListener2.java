/*
 * Callback that receives one integer progress value per update.
 */
package lornevia.theme;

public interface ProgressListener2 {
    void onProgress(int newProgress);
}
