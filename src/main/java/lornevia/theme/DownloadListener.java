/*
 * Receives a FileDownloadTask's outcome: handleResult picks onSuccess, onPause or onError,
 * updateProgress sends onProgress, and onCancelled sends onCancel.
 */
package lornevia.theme;

/**
 * 下载监听接口
 *
 */
public interface DownloadListener {

  void onSuccess(String id, String url, String path, long fileSize);

  /**
   * error carries the task's numeric result code, and downloaded is the byte count reached.
   */
  void onError(String url, int error, long downloaded);

  void onProgress(String url, int currentBufferSize, long downloaded, long totalSize);

  void onPause(String url, long downloaded);

  void onCancel(String url);

}
