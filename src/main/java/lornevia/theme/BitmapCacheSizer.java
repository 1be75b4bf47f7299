/*
 * Makes the bitmap LruCache count bytes instead of entries.
 */
package lornevia.theme;

import android.util.LruCache;

class BitmapCacheSizer extends LruCache<String, BitmapCacheEntry>
{

	final BitmapCache owner;
	
	BitmapCacheSizer(BitmapCache cache, int maxMemory)
	{
		super(maxMemory);
		owner = cache;
	}

	@Override
	protected int sizeOf(String path, BitmapCacheEntry entry)
	{
		return sizeOfBitmap(path, entry);
	}

	protected int sizeOfBitmap(String path, BitmapCacheEntry entry)
	{
		// Pixel-row bytes plus 4. Example: 100 rows of 400 bytes weigh 40004.
		return 4 + entry.bitmap.getRowBytes() * entry.bitmap.getHeight();
	}
}
