/*
 * Carries a failed download's task, model, error URLs and VAST error code as a value that
 * VideoDownloadTask returns and its listener receives.
 */
package lornevia.theme;

import com.avocarrot.androidsdk.BaseModel;

import java.util.List;

public class VideoTaskException extends Exception {

  final VideoDownloadTask task;
  private final BaseModel model;
  final VastErrorCode errorCode;
  final List<String> urls;

  VideoTaskException(VideoDownloadTask task, BaseModel model, String message, List urls,
      VastErrorCode errorCode) {
    super(message);
    this.task = task;
    this.model = model;
    // With UNDEFINED as the default, getErrorCode never returns null.
    this.errorCode = errorCode == null ? VastErrorCode.UNDEFINED : errorCode;
    this.urls = urls;
  }

  public BaseModel getModel() {
    return model;
  }

  public List<String> getUrls() {
    return urls;
  }

  public VastErrorCode getErrorCode() {
    return errorCode;
  }
}
