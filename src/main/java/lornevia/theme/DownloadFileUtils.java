package lornevia.theme;

import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class DownloadFileUtils {

    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * 在缓存目录中创建以原始文件路径哈希命名的文件
     *
     * @param originalFile 原始文件路径
     * @param cacheSubDir
     * @return 缓存文件的绝对路径
     */
    public static String createCacheFile(String originalFile, String cacheSubDir) {
        File localCacheFile;
        File cache = StorageDirs.getCacheDir(true, null);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        String md5URL = HashUtils.md5(originalFile);

        localCacheFile = new File(cache, md5URL);
        if (!localCacheFile.exists()) {
            try {
                // On IOException the path is still returned, though the file may not exist.
                localCacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return localCacheFile.getAbsolutePath();
    }

    /**
     * 生成下载文件路径
     *
     * @param uri    文件路径
     * @param subDir 文件存放皮肤名字
     * @return
     */
    public static String getSaveFilePath(String uri, String subDir) {
        File file = new File(DownloadPathResolver.resolvePath(uri, subDir));

        if (DebugFlags.DEBUG) {
            Logger2.d("generateCompleteSaveFile fileName: " + file.getAbsolutePath());
        }

        return file.getAbsolutePath();
    }

    /**
     * Allowed when the path is, or lies inside, the download cache, app files or external storage
     * directory. Both the path and the directories are compared in canonical form.
     */
    static boolean isPathAllowed(String path, File filesDir) {
        boolean allowed = false;
        path = path.replaceFirst("/+", "/"); // collapse the first run of slashes
        try {
            path = new File(path).getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        allowed |= isUnder(path, Environment.getDownloadCacheDirectory());
        allowed |= isUnder(path, filesDir);
        allowed |= isUnder(path, Environment.getExternalStorageDirectory());
        return allowed;
    }

    private static boolean isUnder(String canonicalPath, File dir) {
        try {
            String base = dir.getCanonicalPath();
            return canonicalPath.equals(base) || canonicalPath.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
