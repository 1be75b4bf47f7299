/*
 * Downloads one URL into a temporary file beside the target path, then renames it to the target
 * once the body has been read to its end. The BaseTask hooks are routed here: doInBackground runs
 * download, onProgressUpdate passes the chunk sizes download publishes to updateProgress, and
 * onPostExecute gives the integer result code to handleResult, which turns it into
 * DownloadListener calls and success reports. download expects params of a String path, a Long
 * total size and a Long downloaded size. The volatile cancelled and downloadedSize fields are read
 * across threads, and the end callback fires before each return of download.
 */
package lornevia.theme;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadTask extends BaseTask {
  /**
   * Bytes already in the temp file; it is the Range offset for the next request and the count
   * reported to listeners.
   */
  private volatile long downloadedSize;
  /**
   * Set through setCancelled; both download loops poll it, and a set flag makes download return
   * 100002, which handleResult turns into onPause.
   */
  private volatile boolean cancelled;
  private long totalSize;
  private String filePath;
  private DownloadListener listener;
  private String url;
  private String fileName;
  private String type = "";
  /**
   * When false, an existing temp file is deleted and the download restarts from byte zero.
   */
  private boolean resumable;
  /**
   * True once an existing temp file is continued or a connection attempt fails; it suppresses the
   * start and break-off reports and adds a breakpoint-success report for video.
   */
  private boolean resumed = false;
  private DownloadEndListener callback; // 下载结束回调
  /**
   * Set only when the target file already exists, so handleResult sends no success report for it.
   */
  private boolean failed = false;
  private boolean breakReported = false; // 是否上报中断
  private boolean successReported = false; // 是否上报下载成功
  private boolean retried = false; // 是否重试过
  private static final boolean DEBUG = Logger.isDebug();

  @Override
  protected Object doInBackground(Object[] params) {
    return this.download(params);
  }

  @Override
  protected void onPostExecute(Object result) {
    this.handleResult((Integer) result);
  }

  @Override
  protected void onProgressUpdate(Object[] values) {
    this.updateProgress((Integer[]) values);
  }

  /**
   * A null callback is swapped for a no-op so download can call it on every exit without null
   * checks. filePath, totalSize and downloadedSize are not stored here; download reads them from
   * its params.
   */
  public FileDownloadTask(String fileName, String url, String filePath, boolean resumable, long totalSize, long downloadedSize,
                          DownloadEndListener callback, DownloadListener listener, final String type) {
    super(filePath, totalSize, downloadedSize);
    this.listener = listener;
    this.url = url;
    this.fileName = fileName;
    this.type = type;
    this.resumable = resumable;
    if (callback != null) {
      this.callback = callback;
    } else {
      this.callback = new DownloadEndListener() {
        @Override
        public void onDownloadEnd(String url) {
        }
      };
    }
  }

  /**
   * Synchronized together with getListener, so a listener swapped on another thread is the one
   * seen by updateProgress, handleResult and onCancelled.
   */
  public synchronized void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  private synchronized DownloadListener getListener() {
    return this.listener;
  }

  @Override
  public void onCancelled() {
    super.onCancelled();
    DownloadListener downloadListener = getListener();
    if (downloadListener != null) {
      downloadListener.onCancel(url);
    }
  }

  protected Integer download(Object... params) {
    filePath = (String) params[0];
    totalSize = ((Long) params[1]).longValue();
    downloadedSize = ((Long) params[2]).longValue();

    // An existing target ends the task at once with the success code; failed marks it so no
    // success report is sent.
    File finalFile = new File(filePath);
    if (finalFile.exists()) {
      // 已存在
      callback.onDownloadEnd(url);
      failed = true;
      return 100001;
    }

    URL u = null;
    try {
      u = new URL(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      callback.onDownloadEnd(url);
      return 200004;
    }
    // The temp name is the target path plus ".tmp" and a suffix from FileUtils2.tempSuffix, so a
    // partial file never occupies the target path.
    File tempFile = new File(filePath + ".tmp" + FileUtils2.tempSuffix(fileName));
    // 下载缓存文件
    if (!tempFile.exists()) {
      try {
        tempFile.getParentFile().mkdirs();
        downloadedSize = 0;
        tempFile.createNewFile();
      } catch (IOException e) {
        if (DEBUG) {
          Logger.log("FileDownloadTask", e.toString());
        }
        callback.onDownloadEnd(url);
        return 200005;
      }
    } else {
      if (this.resumable) {
        long fileSize = tempFile.length();
        // 比较文件实际大小和已下载大小，以文件实际大小为准
        if (fileSize != downloadedSize) {
          // For example, a stored count of 3000 with a 4096-byte temp file resumes from 4096, so
          // the Range header asks for "bytes=4096-".
          downloadedSize = fileSize;
        }
        resumed = true;
      } else {
        tempFile.delete();
        try {
          tempFile.getParentFile().mkdirs();
          downloadedSize = 0;
          tempFile.createNewFile();
        } catch (IOException e) {
          if (DEBUG) {
            Logger.log("FileDownloadTask", e.toString());
          }
          callback.onDownloadEnd(url);
          return 200005;
        }
      }
    }
    if (DEBUG) {
      Logger.log("FileDownloadTask", "last time have download: " + downloadedSize);
    }
    // 开始下载
    HttpURLConnection con = null;
    BufferedOutputStream bos = null;
    BufferedInputStream bis = null;

    // 创建写入流
    try {
      // Opened in append mode so resumed bytes land after what the temp file already holds.
      bos = new BufferedOutputStream(new FileOutputStream(tempFile, true));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      callback.onDownloadEnd(url);
      return 200007;
    }
    final int BUFFER_SIZE = 32 * 1024; // 设置缓冲区大小,目前是32K
    byte[] buf = new byte[BUFFER_SIZE];
    int size;
    int resultCode = -1;
    // 上报开始下载
    if (!resumed) {
      if ("video".equals(type)) {
        DownloadReport.reportVideoStart(url);
      } else if ("gif".equals(type)) {
        DownloadReport.reportGifStart(url);
      }
    }

    // retryNum must stay below 1 for the loop to run again, so each failure path that increments
    // it ends the loop with its resultCode; a redirect continues without incrementing and gets
    // another pass.
    int retryNum = 0;
    retryLoop:
    while (!cancelled && retryNum < 1) {
      if (retryNum > 0) { // 为尝试下载失败对下载进行重试
        retried = true;
        if (DEBUG) {
          Logger.log("FileDownloadTask", "\u7b2c" + retryNum + "\u6b21\u4e0b\u8f7d\u91cd\u8bd5 mUrl=" + url);
        }
      }
      try {
        con = (HttpURLConnection) u.openConnection();
        // getContentLength connects, and request headers cannot be set on a connected
        // HttpURLConnection, so the size probe uses its own connection and a fresh one carries the
        // Range header. An unknown length leaves totalSize at -1.
        if (totalSize <= 0) {
          totalSize = con.getContentLength(); // 获取待下载文件总大小
          con.disconnect();
          con = (HttpURLConnection) u.openConnection(); // 此处重新获取连接
        }
        if (DEBUG) {
          Logger.log("FileDownloadTask", "file's total size: " + totalSize);
        }
        con.setConnectTimeout(20 * 1000);
        con.setReadTimeout(20 * 1000);
        con.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
        int responseCode = con.getResponseCode();
        // Only a non-empty Location restarts the loop with the new URL; without one, the redirect
        // response is handled like any other.
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307) {
          // 如果是重定向, 重新获取真正的url进来重新下载
          String location = con.getHeaderField("Location");
          if (!TextUtils.isEmpty(location)) {
            u = new URL(location);
            if (DEBUG) {
              Logger.log("FileDownloadTask", "redirect to " + location);
            }
            continue;
          }
        }
        // A full-body reply to a Range request restarts the temp file from the beginning.
        if (responseCode == HttpURLConnection.HTTP_OK && downloadedSize > 0) {
          bos.close();
          bos = new BufferedOutputStream(new FileOutputStream(tempFile, false));
          downloadedSize = 0;
        }
      } catch (IOException e) { // 重试
        // cleanup runs before resumed is set, so a fresh video download still sends its break-off
        // report.
        e.printStackTrace();
        cleanup();
        resumed = true;
        retryNum++;
        resultCode = 200008;
        continue;
      }
      // Paths under /data are checked against internal space; other paths need an SD card with
      // room. Equal space already fails: with 1000 bytes free and totalSize 1000, the result is
      // 200002.
      if (filePath.startsWith("/data")) { // 内部存储空间不足
        if (FileUtils2.getInternalAvailableSize() <= totalSize) {
          callback.onDownloadEnd(url);
          cleanup();
          return 200002;
        }
      } else {
        if (!FileUtils2.hasSdCard()) {
          callback.onDownloadEnd(url);
          cleanup();
          return 200001;
        } else if (FileUtils2.getSdCardAvailableSize() <= totalSize) { // SD卡空间不足
          callback.onDownloadEnd(url);
          cleanup();
          return 200002;
        }
      }
      try {
        bis = new BufferedInputStream(con.getInputStream());
      } catch (IOException e) { // 重试
        e.printStackTrace();
        cleanup();
        retryNum++;
        resultCode = 200009;
        continue;
      }

      while (!cancelled) {
        try {
          size = bis.read(buf);
        } catch (IOException e) { // 重试
          e.printStackTrace();
          cleanup();
          retryNum++;
          resultCode = 200010;
          continue retryLoop;
        }
        // End of stream is the only way this loop sets the success code.
        if (size == -1) { // 下载完成
          resultCode = 100001;
          break;
        } else if (size > 0) {
          try {
            bos.write(buf, 0, size);
            // Each chunk is flushed before it is counted, so downloadedSize matches the temp file
            // if the task stops here; a successful write resets retryNum.
            bos.flush();
            retryNum = 0;
            downloadedSize += size;
            // Only the chunk size is published, not the running total; a full 32K buffer publishes
            // 32768.
            publishProgress(new Integer[]{size});
            if (DEBUG) {
              Logger.log("FileDownloadTask", filePath + " \u5df2\u4e0b\u8f7d " + downloadedSize + "/" + totalSize);
            }
          } catch (IOException e) { // 保存文件出错，无需重试
            e.printStackTrace();
            resultCode = 200011;
            cleanup();
            break;
          }
        }
      }
      // End of stream, a write error or cancellation all land here and end the outer loop as well.
      break;
    }
    if (DEBUG && !retried) {
      Logger.log("FileDownloadTask", "\u4e0b\u8f7d\u91cd\u8bd5\u4e860\u6b21mUrl=" + url);
    }
    if (DEBUG) {
      Log.d("FileDownloadTask", Long.toString(downloadedSize));
    }
    // A close error overrides the result code, so a fully read file whose streams fail to close is
    // not renamed.
    if (bis != null) {
      try {
        bis.close();
      } catch (IOException e) {
        e.printStackTrace();
        resultCode = 200013;
        cleanup();
      }
    }
    if (bos != null) {
      try {
        bos.close();
      } catch (IOException e) {
        e.printStackTrace();
        resultCode = 200012;
        cleanup();
      }
    }

    // 处理下载结果
    if (cancelled) {
      callback.onDownloadEnd(url);
      cleanup();
      return 100002;
    }
    if (resultCode == 100001) { // 下载成功，重命名缓存文件
      if (!new File(filePath).exists()) {
        if (DEBUG) {
          Logger.log("FileDownloadTask", "\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u91cd\u547d\u540d mFileDownloadPath=" + filePath);
        }
        tempFile.renameTo(new File(filePath));
      } else {
        if (DEBUG) {
          Logger.log("FileDownloadTask", "\u6587\u4ef6\u5df2\u5b58\u5728\uff0cmFileDownloadPath=" + filePath);
        }
        // If the target appeared during the download, the temp copy is dropped instead of
        // replacing it.
        tempFile.delete();
      }
    }
    callback.onDownloadEnd(url);
    return resultCode;
  }

  /**
   * Sends the video break-off report at most once per task, and never for a resumed download.
   */
  private void cleanup() {
    if (!breakReported) {
      if ("video".equals(type)) {
        if (!resumed) { // 断点续传的下载被中断时不上报
          breakReported = true;
          DownloadReport.reportVideoBreakOff(url);
        }
      }
    }
  }

  /**
   * Forwards the chunk size with the running and total byte counts; listeners hear nothing once
   * cancelled is set.
   */
  protected void updateProgress(Integer... values) {
    super.onProgressUpdate(values);
    int size = values[0];

    DownloadListener downloadListener = getListener();
    if (downloadListener != null && !cancelled) {
      downloadListener.onProgress(this.url, size, this.downloadedSize, this.totalSize);
    }
  }

  /**
   * 100002 becomes onPause and 100001 becomes onSuccess with downloadedSize as the file size; any
   * other code goes to onError unchanged. onSuccess fires even when the success report is skipped.
   */
  protected void handleResult(Integer result) {
    super.onPostExecute(result);

    DownloadListener downloadListener = getListener();
    if (result.intValue() == 100002) {
      if (downloadListener != null) {
        downloadListener.onPause(this.url, this.downloadedSize);
      }
    } else if (result.intValue() == 100001) {
      if (downloadListener != null) {
        downloadListener.onSuccess(this.fileName, this.url, this.filePath, this.downloadedSize);
      }
      if (failed || successReported) { // 已存在，或者已上报过，不上报
        return;
      }
      successReported = true;
      if ("video".equals(type)) {
        DownloadReport.reportVideoSuccess(url);
        if (resumed) {
          DownloadReport.reportVideoBreakpointSuccess(url);
        }
      } else if ("gif".equals(type)) {
        DownloadReport.reportGifSuccess(url);
      }
    } else {
      if (downloadListener != null) {
        downloadListener.onError(this.url, result.intValue(), this.downloadedSize);
      }
    }
  }

  /**
   * Only sets the flag; download notices it at its next loop check and returns 100002.
   */
  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public String getUrl() {
    return url;
  }
}
