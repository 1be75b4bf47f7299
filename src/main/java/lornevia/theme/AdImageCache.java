/*
 * Holds decoded bitmaps in a byte-bounded LRU cache sized by VastUtils.getMemoryBudget.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;

public class AdImageCache{
    BitmapLruCache cache = null;

    public AdImageCache(Context context){
        // With a null context, or if creation throws, cache stays null, so cacheBitmap and
        // getBitmap need an instance that was built with a usable context.
        if(context == null){
            return;
        }

        try {
            if (cache == null) {
                int memory = VastUtils.getMemoryBudget(context);
                cache = new BitmapLruCache(memory);
            }
        } catch (Exception e) {
            EventLogger.logWithThrowable(LogLevel.ERROR, "Failed to initialize Cache Manager", e);
        }
    }


    public void cacheBitmap(String key, Bitmap value) {
        this.cache.put(key, value);
    }

    public Bitmap getBitmap(String value) {
        return this.cache.get(value);
    }
}
