/*
 * Resolves per-feature cache directories under the app's internal or external cache root and
 * creates them on demand. init must run first to capture both roots. Each lookup then appends the
 * cache name, a fixed ".dxfiles" folder and an optional trimmed sub-path. closeQuietly is a
 * standalone stream helper.
 */
package lornevia.theme;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class CacheUtils {

	/**
	 * Makes init keep the roots from the first Context only; later calls with another Context
	 * change nothing.
	 */
	private static boolean initialized = false;
	private static File externalCacheDir, internalCacheDir;

	public static void init(Context context) {
		if (!initialized) {
			externalCacheDir = context.getExternalCacheDir();
			internalCacheDir = context.getCacheDir();
			initialized = true;
		}
	}

	public static File getNamedCacheDir(String cacheName, String subPath,
			boolean inter) {
		return getNamedCacheDirEnsured(cacheName, subPath, inter, true);
	}

	public static File getNamedCacheDirEnsured(String cacheName, String subPath,
			boolean inter, boolean ensure) {
		// Example: getCacheDir(" img ") passes inter false, cacheName ".cache" and that sub-path,
		// giving <external cache>/.cache/.dxfiles/img. A sub-path that is blank after trimming
		// adds no level.
		File dir = new File(inter ? internalCacheDir : externalCacheDir,
				cacheName);
		dir = new File(dir, ".dxfiles");

		if (subPath != null) {
			subPath = subPath.trim();
			if (subPath.length() > 0) {
				dir = new File(dir, subPath);
			}
		}
		if (ensure) {
			ensureDirectory(dir.getPath());
		}
		return dir;
	}

	public static File getCacheDir(String subPath) {
		return getScopedCacheDir(false, subPath);
	}

	public static File getScopedCacheDir(boolean inter, String subPath) {
		return getNamedCacheDir(".cache", subPath, inter);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// A null closeable is ignored and an IOException is swallowed, but other
				// exceptions still propagate.
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	public static void ensureDirectory(String path) {
		File file = new File(path);
		// A plain file at the path is deleted first so mkdirs can create the directory there.
		// Neither result is checked, so callers get no signal if creation fails.
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
	}

}
