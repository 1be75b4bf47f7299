/*
 * Callback that FileDownloadTask.download invokes with the task's URL before each of its returns.
 */
package lornevia.theme;

/**
 * 下载结束回调
 *
 */
public interface DownloadEndListener {

  void onDownloadEnd(String url);

}
