/*
 * Receives an ad item's progress as a view time and a status.
 */
package lornevia.theme;

public interface AdProgressListener {
    void onProgress(AssetDownloadItem ad, long viewTime, int status);
}
