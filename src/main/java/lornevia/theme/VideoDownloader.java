/*
 * Lazily created singleton that downloads videos through the inherited startDownload with type
 * "video" and a true flag, where GifDownloader passes false. It locates files with
 * FileUtils2.buildFilePath.
 */
package lornevia.theme;

import java.io.File;

public class VideoDownloader extends BaseDownloader {

  private static volatile VideoDownloader instance;

  private VideoDownloader() {
    super();
  }

  /**
   * Double-checked locking on the volatile instance field builds the downloader only once.
   */
  public static VideoDownloader getInstance() {
    if (instance == null) {
      synchronized (VideoDownloader.class) {
        if (instance == null) {
          instance = new VideoDownloader();
        }
      }
    }
    return instance;
  }

  private static final boolean DEBUG = Logger.isDebug();

  public void download(String id, String url, DownloadListener listener) {
    startDownload(id, url, "video", true, listener);
  }

  /**
   * A null path counts as not downloaded; otherwise the file must exist at that path.
   */
  public boolean isDownloaded(String url) {
    String filePath = getFilePath(url);
    if (filePath == null) {
      return false;
    } else {
      return new File(filePath).exists();
    }
  }

  public String getFilePath(String url) {
    return FileUtils2.buildFilePath(url, "video");
  }

  /**
   * Clearing the static field makes the next getInstance call build a new downloader; the log line
   * appears only in debug builds.
   */
  @Override
  protected void destroy() {
    if (instance != null) {
      instance = null;
      if (DEBUG) {
        Logger.log("SDKGrid", "VideoDownloaderdestroyDownloader");
      }
    }
  }
}
