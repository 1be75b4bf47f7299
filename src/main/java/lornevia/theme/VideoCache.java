/*
 * Serves models backed by a video file, keeping the files in a "video" folder under the app cache
 * and downloading a file when it is missing. load either answers at once or starts a
 * VideoDownloadTask with this object as its ModelCallback, and stores the caller's callback under
 * model.b(). The result returns through onModelReady or onModelError, which forward it and drop
 * the entry. Construction creates the folder and deletes files older than one day.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import com.avocarrot.androidsdk.BaseModel;
import com.avocarrot.androidsdk.VideoModel;

import java.io.File;
import java.util.HashMap;

class VideoCache implements ModelCallback {
  final File cacheDir;
  HashMap<String, ModelCallback> pendingCallbacks = new HashMap<String, ModelCallback>();

  public VideoCache(Context context) {
    cacheDir = new File(context.getCacheDir(), "video");

    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }

    // Clean up files older than one day.
    long minDate = System.currentTimeMillis() - (1000L * 60L * 60L * 24L);
    deleteOldFiles(minDate);
  }

  void load(BaseModel model, ModelCallback callback, AdEventListener adEventListener) {
    if (model != null && model.m()) {
      VideoModel videoModel = model.i();
      boolean isFileAvailable =
          videoModel != null && !TextUtils.isEmpty(videoModel.d()) && new File(
              videoModel.d()).exists();
      if (isFileAvailable) {
        if (callback != null) {
          callback.onModelReady(model);
        }
      } else {
        // A download starts only for the first request per key. A later load with the same key
        // replaces the stored callback, so only the most recent caller is notified.
        if (!pendingCallbacks.containsKey(model.b())) {
          VideoDownloadTask task = new VideoDownloadTask(this, cacheDir,
              adEventListener);
          task.startDownload(model);
        }
        pendingCallbacks.put(model.b(), callback);
      }
    }
  }

  @Override public void onModelReady(BaseModel baseModel) {
    ModelCallback modelCallback = pendingCallbacks.get(baseModel.b());
    if (modelCallback != null) {
      modelCallback.onModelReady(baseModel);
    }
    pendingCallbacks.remove(baseModel.b());
  }

  @Override public void onModelError(VideoTaskException exception) {
    if (exception != null) {
      BaseModel baseModel = exception.getModel();
      baseModel.n();
      ModelCallback modelCallback = pendingCallbacks.get(baseModel.b());
      if (modelCallback != null) {
        modelCallback.onModelError(exception);
      }
      pendingCallbacks.remove(baseModel.b());
    }
  }

  void deleteOldFiles(long minDate) {
    for (File tmp : cacheDir.listFiles()) {
      //noinspection ResultOfMethodCallIgnored
      long diff = minDate - tmp.lastModified();
      // A positive diff means the file was last modified before minDate.
      if (diff > 0) {
        tmp.delete();
      }
    }
  }
}
