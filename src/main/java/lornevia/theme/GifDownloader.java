/*
 * Lazily created singleton that downloads GIFs through the inherited startDownload with type "gif"
 * and stores them at the path FileUtils2.buildFilePath gives for a URL.
 */
package lornevia.theme;

import java.io.File;

public class GifDownloader extends BaseDownloader {

  private static volatile GifDownloader instance;

  private GifDownloader() {
    super();
  }

  /**
   * Double-checked locking on the volatile instance field builds the downloader only once.
   */
  public static GifDownloader getInstance() {
    if (instance == null) {
      synchronized (VideoDownloader.class) {
        if (instance == null) {
          instance = new GifDownloader();
        }
      }
    }
    return instance;
  }

  public void download(String id, String url, DownloadListener listener) {
    startDownload(id, url, "gif", false, listener);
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
    return FileUtils2.buildFilePath(url, "gif");
  }

  /**
   * Clearing the static field makes the next getInstance call build a new downloader.
   */
  @Override
  protected void destroy() {
    if (instance != null) {
      instance = null;
      Logger.log("GifDownloader", "destroyDownloader");
    }
  }
}
