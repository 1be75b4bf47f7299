/*
 * Pairs a cached Bitmap with whether its nine-patch chunk is valid, so drawables can be rebuilt on
 * hits.
 */
package lornevia.theme;

import android.graphics.Bitmap;

class BitmapCacheEntry {

	final BitmapCache owner;

	public boolean ninePatch;
	public Bitmap bitmap;

	public BitmapCacheEntry(BitmapCache bitmapcache, boolean drawable,
			Bitmap drawable1) {
		super();
		owner = bitmapcache;
		ninePatch = drawable;
		bitmap = drawable1;
	}
}
