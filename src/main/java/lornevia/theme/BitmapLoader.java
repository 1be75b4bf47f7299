package lornevia.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

class BitmapLoader implements Runnable {
	final BitmapCache2 cache;
	BitmapLoader(BitmapCache2 cache) { 
		this.cache = cache; 
	}

	/**
	 * Continuous loop while the queue contains items.
	 * For every request: look in the cache, otherwise decode the file at its path.
	 * If the file is missing, report the error once per id (key prefix).
	 **/
	@Override
	public void run() {
		BitmapRequest r;
		while ((r = (cache.queue).poll()) != null) {
			try {
				String key = r.getKey();
				Bitmap bitmap = null;

				// Checked again because an earlier request in the queue may have loaded the same
				// key.
				bitmap = cache.getCached(key);

				if (bitmap == null) {
					bitmap = BitmapFactory.decodeFile(r.getPath());

					if (bitmap != null) {
						cache.cache.put(key, bitmap);
					}
				}
			
				if (bitmap != null)
					r.onLoaded(bitmap);
				else {
					File file = new File(r.getPath());				
					// A file that exists but fails to decode gets no callback. Only missing files
					// are reported.
					if (!file.exists() || !file.isFile()) {
						// Key "12_abc" gives 12. A non-numeric prefix throws, the exception is
						// swallowed, and no callback is made.
						String className = key.split("_")[0];
						int error = Integer.parseInt(className);
						// Reported once per id across all requests until clearPendingIds.
						boolean first;
						synchronized (BitmapCache2.pendingIds) {
							first = BitmapCache2.pendingIds.add(error);
						}
						if (first) {

							r.onError(error, file.getName());
						}
					}
				}
			}
			catch(OutOfMemoryError e) {}
			catch(Exception e) {}
		}
	}
}
