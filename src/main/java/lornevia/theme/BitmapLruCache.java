/*
 * LRU cache of bitmaps whose size limit is counted in bytes rather than entries.
 */
package lornevia.theme;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Example: a bitmap 100 rows high with 400 bytes per row counts as 40,000, so maxSize is a
        // byte budget.
        int size = bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : super.sizeOf(key, bitmap);
        return size;
    }

}
