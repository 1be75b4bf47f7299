/*
 * Process-wide cache of images decoded from files under the SDK storage base path, keyed by
 * relative path. Entries live in an LruCache that BitmapCacheSizer measures in bytes. Each hit
 * builds a fresh Drawable around the cached Bitmap, choosing nine-patch or plain by the flag
 * stored with it.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.LruCache;

public class BitmapCache {

	private static BitmapCache instance = null;
	private String basePath = null;
	private LruCache<String, BitmapCacheEntry> cache = null;

	public static BitmapCache getInstance(Context context) {
		if (BitmapCache.instance == null) {
			BitmapCache.instance = new BitmapCache(context);
		}
		return BitmapCache.instance;
	}

	@SuppressWarnings("ConstantConditions")
	private BitmapCache(Context context) {
		SdkStorage configMgr = SdkStorage.getInstance(context);

		this.basePath = configMgr.getBasePath();

		// The budget is one eighth of the maximum heap, in the byte units BitmapCacheSizer
		// reports.
		int halfMaxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
		this.cache = new BitmapCacheSizer(this, halfMaxMemory);
	}

	public void remove(String path) {

		// On API 10 and below, the bitmap is recycled explicitly before the entry is dropped.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (cache.get(path) != null)
				cache.get(path).bitmap.recycle();
		}

		cache.remove(path);
	}

	public Drawable getDrawable(String url) {
		return loadDrawable(url);
	}

	public Drawable loadDrawable(String url) {
		Drawable d = null;
		BitmapCacheEntry entry = cache.get(url);
		// A recycled bitmap counts as a miss: it is removed and decoded again.
		if (entry == null || entry.bitmap.isRecycled()) {
			this.remove(url);
			try {
				// If decoding fails (decodeFile returns null) or memory runs out, the catch blocks
				// leave d null and nothing is cached.
				Bitmap bitmap = BitmapFactory.decodeFile(this.basePath + url);

				byte[] chunk = bitmap.getNinePatchChunk();
				boolean ninePatch = NinePatch.isNinePatchChunk(chunk);

				if (ninePatch) {
					d = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
				} else {
					d = new BitmapDrawable(bitmap);
				}

				this.cache.put(url, new BitmapCacheEntry(this, ninePatch, bitmap));
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
		} else {
			if (entry.ninePatch)
				d = new NinePatchDrawable(entry.bitmap, entry.bitmap
						.getNinePatchChunk(), new Rect(), null);
			else
				d = new BitmapDrawable(entry.bitmap);
		}
		return d;
	}

}
