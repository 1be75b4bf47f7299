/*
 * Keeps decoded bitmaps in an LRU cache measured in bytes and serves BitmapRequest callbacks
 * either at once from the cache or later from a single background thread. On a miss, request calls
 * onPending, adds the request to the shared queue and submits a BitmapLoader. That loader drains
 * the queue, decodes files and puts the results back into this cache. The static pendingIds set is
 * shared by all instances and guarded by locking the set itself; clearPendingIds empties it.
 */
package lornevia.theme;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache2 {
	/**
	 * Ids that BitmapLoader records when a request's file is missing, so onError fires once per id
	 * until clearPendingIds runs. HashSet is not thread-safe, so every access locks on the set.
	 */
	static Set<Integer> pendingIds = new HashSet<Integer>(); 

	/**
	 * Concurrent queue because request and cancel touch it under the instance lock while the
	 * loader thread polls it without that lock.
	 */
	ConcurrentLinkedQueue<BitmapRequest> queue = new ConcurrentLinkedQueue<BitmapRequest>();
	LruCache<String, Bitmap> cache = null;
	private ExecutorService executor = null;

	public BitmapCache2(int maxSize) {
		// Integer.MIN_VALUE: 使用最大記憶體的 1/8
		if (maxSize == Integer.MIN_VALUE) {
			long cacheMem = Runtime.getRuntime().maxMemory() / 8;
			// Clamps to int range, e.g. a 512 MiB heap gives 64 MiB, which is 67108864 and fits
			// unchanged.
			maxSize = cacheMem > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)cacheMem;
		}

		cache = new LruCache<String, Bitmap>(maxSize) {

		    @Override 
		    protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
		    }

			protected int sizeOfBitmap(String key, Bitmap value) {
				// Size in bytes, so maxSize is a byte budget; e.g. a 100x100 ARGB_8888 bitmap has
				// 400 row bytes, giving 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};

		// One thread runs loaders in order, and each loader drains the whole queue, so loaders
		// submitted later may find it already empty.
		executor = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * 重新設定Bitmap cache
	 * @param maxSize maxSize of cache
	 */
	public synchronized void resize(int maxSize) {
		if (maxSize == Integer.MIN_VALUE) {
			long cacheMem = Runtime.getRuntime().maxMemory() / 8;
			maxSize = cacheMem > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)cacheMem;
		}

		try {
			// Failures here are ignored so the resize still installs the new cache.
			cache.evictAll();
		} catch (Throwable e) {}

		cache = new LruCache<String, Bitmap>(maxSize) {

		    @Override 
		    protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
		    }

			protected int sizeOfBitmap(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}			
		};
	}
	
	public static void clearPendingIds() {
		synchronized (pendingIds) {
			pendingIds.clear();
		}
	}
	
	/**
	 * 取得Max size
	 * @return cache max size
	 */
	public long getMaxSize() {
		return cache.maxSize();
	}
	
	/**
	 * 從Cache中取得Bitmap
	 * @param key cache key
	 * @return Bitmap or null
	 */
	Bitmap getCached(String key) {
	    // A recycled bitmap is reported as a miss while its entry stays cached; a later decode
	    // replaces it through put.
	    Bitmap value = cache.get(key);
	    if (value == null) return null;

	    if (value.isRecycled()) {
			return null;
		}
		else {
	    	return value;
		}
	}

	/**
	 * Request this bitmap to be loaded.  If its in the cache, it will be 
	 * provided synchronously.
	 * 非同步呼叫
	 * @param r bitmap request
	 */
	public synchronized void request(BitmapRequest r) {
		Bitmap cached = getCached(r.getKey());
		if (cached != null) {
	        // On a hit the callback runs synchronously on the caller's thread while the instance
	        // lock is held.
	        r.onLoaded(cached);
		}
	    else {
	        r.onPending();
			queue.add(r);
			// One loader task is submitted per miss.
			executor.execute(new BitmapLoader(this));
	    }
	}

	public synchronized void cancel(BitmapRequest r) {
		// Only helps before the loader polls the request; after that, its callbacks still run.
		queue.remove(r);
	}
}
