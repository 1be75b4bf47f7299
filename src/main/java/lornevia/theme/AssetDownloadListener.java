package lornevia.theme;

/**
 * The long passed to onError and onComplete is the byte count read in this run, not the full file
 * size.
 */
public interface AssetDownloadListener {
	/**
	 * 下载出错
	 *
	 * @param code 错误码
	 */
	void onError(AssetDownloadItem item, int code, long fileSize);

	/**
	 * 下载完成
	 */
	void onComplete(AssetDownloadItem item, long fileSize);

	/**
	 * 开始下载
	 */
	boolean onStart(AssetDownloadItem item);

	/**
	 * 下载中
	 */
	void onProgress(AssetDownloadItem item);
}
