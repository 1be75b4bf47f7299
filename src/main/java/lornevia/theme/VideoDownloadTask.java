/*
 * Resolves a model's VAST data and downloads a playable MP4 in the background, then reports to a
 * ModelCallback on the main thread. processModel parses through a VastParser whose redirect limit
 * comes from config. It tries each supported MP4 media file in order until one downloads, then
 * passes the parsed ad, the chosen file and the local path to adModel.a. Each failure is returned
 * as a VideoTaskException value rather than thrown, and onPostExecute fires its error URLs and
 * routes it to the listener.
 */
package lornevia.theme;

import android.os.AsyncTask;
import android.os.Build;

import com.avocarrot.androidsdk.BaseModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class VideoDownloadTask extends AsyncTask<BaseModel, Void, Object> {
  final VastParser redirectHandler;
  final ModelCallback listener;
  final File cacheDir;
  final AdEventListener callback;
  /**
   * 26,214,400 bytes; a larger download is abandoned.
   */
  final int maxSize = 25 * 1024 * 1024; // 25MB

  /**
   * Shared by all tasks, so on API 11+ at most three downloads run at once and the rest queue.
   */
  static final Executor executor = Executors.newFixedThreadPool(3);

  public VideoDownloadTask(ModelCallback listener, File cacheDir, AdEventListener callback) {
    this.listener = listener;
    this.cacheDir = cacheDir;
    this.callback = callback;
    int maxRedirections = AdConfig2.getIntOrDefault("general", AdConfigKey.maxRedirections);
    redirectHandler = new VastParser(maxRedirections);
  }

  @Override protected Object doInBackground(BaseModel... vastTags) {
    return processModel(vastTags);
  }

  /**
   * Only the first model is processed; any further arguments are ignored.
   */
  protected Object processModel(BaseModel... adModels) {

    if (adModels == null || adModels.length < 1) {
      return new VideoTaskException(this, null, "Invalid BaseModel", null, null);
    }

    String videoUrl = null;
    String videoFile = null;
    VastAd vastAd = null;
    BaseModel adModel = adModels[0];

    try {
      if (!adModel.m()) {
        return new VideoTaskException(this, adModel, "BaseModel doesn't contain any vasttag", null,
            null);
      }

      vastAd = redirectHandler.parse2(adModel.l());
      vastAd.validateMp4();
    } catch (MediaFileException vme) {
      List<String> urls = null;
      if (vastAd != null) {
        urls = VastErrorCode.replaceErrorCode(vastAd.getErrorUrls(), vme.errorCode);
      }

      return new VideoTaskException(this, adModel, vme.getMessage(), urls, vme.errorCode);
    } catch (TrackerException vte) {
      return new VideoTaskException(this, adModel, vte.getMessage(), vte.urls, vte.helper);
    }

    boolean sizeError = false;
    VastMediaFile mediaFile = null;
    // The first supported file that downloads wins. A size failure on any attempt sets sizeError,
    // so the final code is VIDEO_SIZE rather than NOT_FOUND_SUPPORTED_MEDIA_FILE, even when other
    // files failed for other reasons.
    for (VastMediaFile mf : vastAd.getMediaFiles()) {
      if (VastAd.isSupportedMp4(mf)) {
        try {
          videoUrl = mf.getUrl();
          videoFile = downloadVideo(videoUrl);
          mediaFile = mf;
          break;
        } catch (MediaFileException mfe) {
          EventLogger.logWithThrowable(LogLevel.ERROR, "Media File Size", mfe, "url", videoUrl);
          sizeError = true;
        } catch (Exception e) {
          EventLogger.logWithThrowable(LogLevel.ERROR, "Could not download video file", e,
              "url", videoUrl);
        }
      }
    }

    if (mediaFile == null) {
      if (sizeError) {
        return new VideoTaskException(this, adModel, "Not found valid video file",
            VastErrorCode.replaceErrorCode(vastAd.getErrorUrls(), VastErrorCode.VIDEO_SIZE),
            VastErrorCode.VIDEO_SIZE);
      } else {
        return new VideoTaskException(this, adModel, "Not found valid video file",
            VastErrorCode.replaceErrorCode(vastAd.getErrorUrls(),
                VastErrorCode.NOT_FOUND_SUPPORTED_MEDIA_FILE),
                VastErrorCode.NOT_FOUND_SUPPORTED_MEDIA_FILE);
      }
    }

    adModel.a(vastAd, mediaFile, videoFile, callback);

    return adModel;
  }

  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  String downloadVideo(String urlStr)
      throws MediaFileException, IOException {
    HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
    Integer timeout = AdConfig2.getInt("general", AdConfigKey.videoReqTimeout);
    if (timeout != null) {
      urlConnection.setConnectTimeout(timeout);
      urlConnection.setReadTimeout(timeout);
    }
    InputStream inputStream = null;
    OutputStream outputStream = null;
    File tmp = null;
    boolean done = false;
    try {
      urlConnection.connect();
      // This is checked against the server's Content-Length before reading. An unknown length (-1)
      // is not rejected here; the copy below enforces the limit as it reads.
      if (urlConnection.getContentLength() > maxSize) {
        throw new MediaFileException("Video Max Size", VastErrorCode.VIDEO_DURATION);
      }
      inputStream = new BufferedInputStream(urlConnection.getInputStream());
      String md5 = VastUtils.md5(urlStr);
      // createTempFile adds a unique part to the name, so repeated downloads of one URL produce
      // separate files.
      tmp = File.createTempFile(md5, "", cacheDir);
      outputStream = new FileOutputStream(tmp);
      byte[] buffer = new byte[8192];
      long total = 0;
      int n;
      while ((n = inputStream.read(buffer)) != -1) {
        total += n;
        if (total > maxSize) {
          throw new MediaFileException("Video Max Size", VastErrorCode.VIDEO_DURATION);
        }
        outputStream.write(buffer, 0, n);
      }
      done = true;
      return tmp.getPath();
    } finally {
      VastUtils.closeQuietly(inputStream);
      VastUtils.closeQuietly(outputStream);
      urlConnection.disconnect();
      if (!done && tmp != null) {
        //noinspection ResultOfMethodCallIgnored
        tmp.delete();
      }
    }
  }

  @Override
  protected void onPostExecute(Object modelOrException) {
    if (modelOrException instanceof BaseModel) {
      listener.onModelReady((BaseModel) modelOrException);
    } else if (modelOrException instanceof VideoTaskException) {
      VideoTaskException exception =
          ((VideoTaskException) modelOrException);
      VastUtils.fireTrackingUrls(exception.getUrls());
      listener.onModelError(exception);
      EventLogger.logWithThrowable(LogLevel.ERROR, "Could not download video", exception,
          "errorCode", Integer.toString(exception.getErrorCode().getCode()));
    } else {
      throw new RuntimeException("VastParseAndVideoDownloadTask.doInBackground return invalid"
          + " Object");
    }
  }

  /**
   * Uses the shared pool where executeOnExecutor exists; before API 11, execute is the only
   * option.
   */
  public void startDownload(BaseModel... urls) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      executeOnExecutor(executor, urls);
    } else {
      execute(urls);
    }
  }
}
