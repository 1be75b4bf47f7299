package lornevia.theme;

import android.graphics.Bitmap;

/**
 * Callbacks run on the caller's thread on a cache hit, otherwise on the loader thread. The loader
 * parses the key text before the first "_" as an int.
 */
public interface BitmapRequest {	
	/**
	 * 正在等待? 待覆寫的Method
	 */
	public void onPending();
	
	/**
	 * 讀取完成 ( success ) , 待覆寫的Method
	 */
	public void onLoaded(Bitmap loaded);
	
	/**
	 * Response error handler, 待覆寫的Method
	 * @param error error code
	 * @param appendString append string
	 */
	public void onError(int error, String appendString);

	/**
	 * 取得Key
	 * @return key
	 */
	public String getKey();

	/**
	 * 取得路徑
	 * @return path
	 */
	public String getPath();
}
