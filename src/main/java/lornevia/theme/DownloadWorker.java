/*
 * Downloads one queued asset per run to its file path over HTTP. A partly written file is resumed
 * with a Range request, redirects are followed by hand, and bad status codes are retried within
 * the item's retry budget. Each run takes the next item from the shared downloader and, when the
 * downloader allows, queues another worker first, so workers chain through the queue. Storage
 * quotas, cached copies and integrity checks can end a run early. The finally block reports the
 * outcome to the item's listener with the bytes read in this run.
 */
package lornevia.theme;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadWorker implements Runnable {

	final AssetDownloader downloader;

	DownloadWorker(AssetDownloader downloader) {
		this.downloader = downloader;
	}

	/**
	 * Closes each non-null resource and swallows errors, so cleanup inside a catch block cannot
	 * replace the reason already set.
	 */
	private void closeQuietly(InputStream in, RandomAccessFile out, HttpURLConnection http) {
		if (in != null) 	try { in.close(); }			catch(Throwable ignored) {}
		if (out != null) 	try { out.close(); }		catch(Throwable ignored) {}
		if (http != null) 	try { http.disconnect(); }	catch(Throwable ignored) {}
	}

	@Override
	public void run() {

		long readSizeTotal = 0;
		InputStream in = null;
		HttpURLConnection http = null;
		RandomAccessFile out = null;
		byte[] buffer = new byte[8192];
		boolean fIntegrityChecked = true;
		// generic failure, also reported when the retries run out
		int reason = 4;

		// A null item ends the run with no callback and no new worker.
		AssetDownloadItem item = downloader.nextItem();
		if (item == null) return;

		if (downloader.shouldSpawn()) {
			downloader.executor.execute(new DownloadWorker(downloader));
		}

		AssetDownloadListener callback = item.getCallback();
		if (callback != null) callback.onStart(item);

		// -1 marks an unknown size; no Range header is sent in that case.
		long fileSize = item.hasFileSize() ? item.getFileSize() : -1;

		try {
			// The quota checks below apply only to paths under the SdkStorage root.
			boolean isInPrivateDir = item.getPath().contains(SdkStorage.getStorage(downloader.context).getRootPath());
			if (isInPrivateDir && SdkStorage.getFreeSpace(item.getPath()) < downloader.reservedSize) {
				Logger4.debug("no space for download creative (preserved size)");
				// not enough storage
				reason = 3;
				return;
			}

			if (isInPrivateDir && downloader.usedSize + item.getFileSize() > downloader.maxSize) {
				Logger4.debug("no space for download creative (used size)");
				reason = 3;
				return;
			}

			// An item that is already cached, or one that prepareFile reports as done, completes
			// without any network traffic.
			if (downloader.isCached(item)) {
				reason = -1;
				return;
			}

			File taskFile = new File(item.getPath());

			// Resume offset: with 400 of 1000 bytes on disk, the offset is 400 and the Range
			// header becomes bytes=400-999.
			if (taskFile.exists() && taskFile.length() < item.getFileSize()) {
				item.setStartTime(taskFile.length());
			} else {
				taskFile.createNewFile();
				item.setStartTime(0);
			}

			if (downloader.prepareFile(taskFile, item, fileSize)) {
				reason = -1;
				return;
			}

			downloader.networkType = NetworkType2.getCurrentType(downloader.context);
			URL url = new URL(item.getUrl());
			// Allows as many redirects as there were retries at the start.
			int redirectsLeft = item.getMaxRetries();

			for (; item.getMaxRetries() > 0; ) {
				try {
					Logger4.debug("%s", item.getUrl());

					// The retry is spent before connecting, so an attempt that fails to connect
					// still counts.
					item.setMaxRetries(item.getMaxRetries() - 1);
					http = (HttpURLConnection) url.openConnection();
					http.setConnectTimeout(5000);
					http.setReadTimeout(10 * 60 * 1000);  // 10 mins
					http.setRequestMethod("GET");

					if (downloader.headers == null) downloader.headers = downloader.adContext.getHeaders();
					HttpUtils.applyHeaders(downloader.headers, http);

					// Redirects are followed by the loop itself, so the shared headers and the
					// Range header are set again on each hop.
					http.setInstanceFollowRedirects(false);

					if (fileSize != -1) {
						String request = String.format("bytes=%d-%d", item.getStartTime(), fileSize - 1);
						http.setRequestProperty("Range", request);
					}

					http.connect();
					int status = http.getResponseCode();

					if (status / 100 == 3) {
						String redirectUrl = HttpUtils.getRedirectUrl(http, url.toString());
						if (redirectUrl != null) {
							// With 3 retries, up to 3 redirects are followed without cost; later
							// ones use up retries.
							url = new URL(redirectUrl);
							closeQuietly(in, out, http);
							// a followed redirect does not use up a retry, up to as many redirects as there were retries
							if (redirectsLeft-- > 0) item.setMaxRetries(item.getMaxRetries() + 1);
							continue;
						}
						// redirect without a usable target
						reason = 2;
						closeQuietly(in, out, http);
						return;
					}

					// Other statuses just retry; when the retries run out, the loop ends and the
					// reason stays 4.
					if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
						closeQuietly(in, out, http);
						continue;
					}

					// A 200 answer carries the whole file, a 206 answer the rest after the start
					// offset, so size is the full file size either way.
					if (status == HttpURLConnection.HTTP_OK) item.setStartTime(0);
					// For example, a 206 with Content-Length 600 after offset 400 gives a size of
					// 1000; -1 means the server sent no length.
					long size = http.getContentLength();
					if (size != -1) size += item.getStartTime();

					if (size != -1 && item.getFileSize() != size) {
						item.setFileSize(size);
					}

					// In "rwd" mode each content write reaches the device synchronously, so bytes
					// counted in the offset are already on disk.
					out = new RandomAccessFile(taskFile, "rwd");
					out.seek(item.getStartTime());

					int read;
					for (in = http.getInputStream(); (read = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, read);

						// The offset grows with each chunk, so a later run can resume from it.
						item.setStartTime(item.getStartTime() + read);
						readSizeTotal += read;

						if (callback != null) callback.onProgress(item);

						// isDownloaded is checked after each chunk to stop early.
						if (item.isDownloaded()) {
							Logger4.info("Download task cancel [%s]", item.getFileName());
							break;
						}
					}

					// A non-null subtitle must match the key of the written file; without one, the
					// file's end must match the size the server announced when it is known.
					if (item.getSubtitle() != null && !item.getSubtitle().equals(SdkStorage.getFileKey(item.getPath()))) {
						fIntegrityChecked = false;
					}

					if (item.getSubtitle() == null && size != -1 && size != item.getStartTime()) {
						fIntegrityChecked = false;
					}

					// 6: downloaded file failed the integrity check
					reason = fIntegrityChecked ? -1 : 6;
					closeQuietly(in, out, http);

					if (!fIntegrityChecked) {
						// A failed file is removed so the next run starts from zero instead of
						// resuming from bad data.
						taskFile.delete();
						return;
					}

					// usedSize is shared by all workers, hence the lock on the downloader.
					if (item.getPath().contains(SdkStorage.getStorage(downloader.context).getRootPath()))
						synchronized (downloader) { downloader.usedSize = downloader.usedSize + item.getFileSize(); }
					Logger4.info("Download task success [%s]", item.getFileName());
					return;

				} catch (FileNotFoundException e) {
					Logger4.error(e);
					// Reason 1, with no retry.
					reason = 1;
					closeQuietly(in, out, http);
					return;
				} catch (MalformedURLException e) {
					Logger4.error(e);
					reason = 2;
					closeQuietly(in, out, http);
					return;
				} catch (IOException e) {
					Logger4.error(e);

					// 7: I/O error, 8: network changed during the download
					int ioReason = 7;
					// Comparing with the network type saved before the loop shows whether the
					// failure came with a network change; the saved value is then updated so later
					// workers compare against the new network.
					int networkType = NetworkType2.getCurrentType(downloader.context);
					Logger4.info("Download Failed - network type: %s", NetworkType2.getTypeName(networkType));
					if (downloader.networkType != networkType) {
						Logger4.info("Download Failed [network change: %s --> %s]", NetworkType2.getTypeName(downloader.networkType), NetworkType2.getTypeName(networkType));

						downloader.onNetworkChanged();
						ioReason = 8;
						downloader.networkType = networkType;
					}
					reason = ioReason;
					closeQuietly(in, out, http);
					return;
				} catch (Throwable e) {
					Logger4.error(e);
					closeQuietly(in, out, http);

					// A file that still matches the cache despite the error counts as complete.
					if (item.getSubtitle() != null && downloader.isCached(item)) {
						Logger4.debug("[%s] error but has download ok", item.getFileName());
						reason = -1;
						return;
					}

					// Otherwise the partial file is discarded and the next attempt restarts from
					// byte 0.
					taskFile.delete();
					item.setStartTime(0);
					Logger4.info("Download", "Failed download - task file path: %s", taskFile.getPath());

					int networkType = NetworkType2.getCurrentType(downloader.context);
					Logger4.info("Download Failed - network type: %s", NetworkType2.getTypeName(networkType));
					// retry while the network stays the same
					if (downloader.networkType == networkType) {
						continue;
					}
					Logger4.info("Download Failed [network change: %s --> %s]", NetworkType2.getTypeName(downloader.networkType), NetworkType2.getTypeName(networkType));

					downloader.onNetworkChanged();
					reason = 8;
					downloader.networkType = networkType;
					return;
				}
			}
		} catch (Throwable e) {
			// Errors outside the attempt loop, such as a failing file creation, keep the last
			// reason set, usually 4.
			Logger4.error(e);
		} finally {
			// Every exit from the try block ends here and reports readSizeTotal, the bytes read in
			// this run, not the file size.
			if (callback != null) {
				if (reason == -1)
					callback.onComplete(item, readSizeTotal);
				else
					callback.onError(item, reason, readSizeTotal);
			}
		}
	}
}
