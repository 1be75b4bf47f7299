package lornevia.theme;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Where the SDK keeps its files: a root folder in the app's private files (named by
 * BuildConstants.basePath) holding the ad asset folder, into which assets are downloaded and from
 * which views, players and the image cache read them, and the data folder of PrefixedCache.
 * Folder paths end with a separator so a file name can be appended.
 */
public class SdkStorage {
    private static SdkStorage instance = null;

    private final File root;

    private SdkStorage(Context context) {
        this.root = new File(context.getApplicationContext().getFilesDir(), BuildConstants.basePath);
    }

    public static synchronized SdkStorage getInstance(Context context) {
        if (instance == null) {
            instance = new SdkStorage(context);
        }
        return instance;
    }

    public static SdkStorage a(Context context) {
        return getInstance(context);
    }

    public static SdkStorage getStorage(Context context) {
        return getInstance(context);
    }

    public String getRootPath() {
        return root.getAbsolutePath();
    }

    private String folder(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The ad asset folder. */
    public String getCacheDir() {
        return folder("assets");
    }

    public String getCacheDirectory() {
        return getCacheDir();
    }

    public String getAssetPath() {
        return getCacheDir();
    }

    public String getBasePath() {
        return getCacheDir();
    }

    public String getBaseUrl() {
        return getCacheDir();
    }

    public String getDownloadDir() {
        return getCacheDir();
    }

    public String getCurrentPath() {
        return getCacheDir();
    }

    /** There is one asset location, so the backup path is the current one. */
    public String getBackupPath() {
        return getCacheDir();
    }

    public String getCacheLocation() {
        return getCacheDir();
    }

    public String getRequestTag() {
        return getCacheDir();
    }

    public String a() {
        return getRequestTag();
    }

    /** Folder of the SDK's cached data files (PrefixedCache keys are file names in it). */
    public String getCachePrefix() {
        return folder("data");
    }

    public boolean isStorageAvailable() {
        return root.isDirectory() || root.mkdirs();
    }

    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the volume holding path. */
    public static long getFreeSpace(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null ? file.getUsableSpace() : 0;
    }

    /** Bytes the asset cache may use at path: half the free space, or -1 when unknown. */
    public static long getMaxCacheSpace(String path) {
        long free = path != null ? getFreeSpace(path) : 0;
        return free > 0 ? free / 2 : -1;
    }

    /** Lowercase hex MD5 of the file's bytes (the key assets are checked against), or null. */
    public static String getFileKey(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readText(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
