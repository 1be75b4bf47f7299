package lornevia.theme;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task into the download folder, continuing a partial file when the server
 * answers a range request, and saves the task's progress and final status.
 */
class DownloadThread implements Runnable {
    private final Context context;
    private final DownloadInfo info;

    DownloadThread(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
    }

    /**
     * Where a task's file of the given name is kept.
     */
    static String getFilePath(String fileName) {
        return fileName == null ? null : new File(StorageDirs.getDownloadDir(false, null), fileName).getAbsolutePath();
    }

    @Override
    public void run() {
        if (info.fileName == null) {
            info.fileName = HashUtils.md5(info.uri);
        }
        DownloadTaskState state = new DownloadTaskState(info);
        try {
            if (info.policy != null && info.policy.isRoaming()) {
                throw new DownloadException(195, "roaming");
            }
            transfer(state);
            info.status = 200;
        } catch (DownloadException e) {
            info.status = e.code;
        } catch (DownloadAbortException e) {
            info.status = 490;
        } finally {
            info.currentBytes = state.currentBytes;
            info.totalBytes = state.totalBytes;
            DownloadTaskStore.save(info);
        }
    }

    private void transfer(DownloadTaskState state) throws DownloadException, DownloadAbortException {
        File file = new File(state.filePath);
        state.resumable = file.exists() && file.length() == state.currentBytes && state.currentBytes > 0;
        if (!state.resumable) {
            state.currentBytes = 0;
        }
        HttpURLConnection http = null;
        InputStream in = null;
        try {
            http = (HttpURLConnection) new URL(state.uri).openConnection();
            if (state.userAgent != null) {
                http.setRequestProperty("User-Agent", state.userAgent);
            }
            if (state.cookies != null) {
                http.setRequestProperty("Cookie", state.cookies);
            }
            if (state.resumable) {
                http.setRequestProperty("Range", "bytes=" + state.currentBytes + "-");
            }
            int code = http.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                state.currentBytes = 0;
                state.totalBytes = http.getContentLength();
            } else if (code == HttpURLConnection.HTTP_PARTIAL && state.resumable) {
                state.startOffset = state.currentBytes;
                if (http.getContentLength() >= 0) {
                    state.totalBytes = state.currentBytes + http.getContentLength();
                }
            } else {
                throw new DownloadException(code, "http status " + code);
            }
            Long maxBytes = info.policy == null ? null : info.policy.getMaxBytes();
            if (maxBytes != null && state.totalBytes > maxBytes) {
                throw new DownloadException(413, "larger than " + maxBytes);
            }
            state.etag = http.getHeaderField("ETag");
            state.mimeType = http.getContentType();
            state.outputStream = new FileOutputStream(file, state.currentBytes > 0);
            in = http.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    state.aborted = true;
                    throw new DownloadAbortException(this);
                }
                state.outputStream.write(buffer, 0, read);
                state.currentBytes += read;
                state.lastOffset = state.currentBytes;
            }
            if (state.totalBytes >= 0 && state.currentBytes != state.totalBytes) {
                throw new DownloadException(495, "incomplete: " + state.currentBytes + " of " + state.totalBytes);
            }
        } catch (IOException e) {
            throw new DownloadException(495, e.getMessage(), e);
        } finally {
            CacheUtils.closeQuietly(in);
            CacheUtils.closeQuietly(state.outputStream);
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
