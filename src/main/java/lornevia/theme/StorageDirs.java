package lornevia.theme;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
    /**
     * Resolved when the class loads, so DataPipeUtils must have a context before first use.
     */
    private static final File sInternalDirectory = DataPipeProxy.getAppContext().getFilesDir();
    private static final File sExternalDirectory = Environment.getExternalStorageDirectory();

    private static final File sSangDirectory = new File(sExternalDirectory, "sang");
    private static final File sVersionDirectory = new File(sSangDirectory, StoragePaths.getVersionDirName());

    /**
     * 返回指定文件路径
     *
     * @param folder
     * @param subDir
     * @param recreate
     * @return
     */
    private static File resolveDir(String folder, String subDir, boolean recreate) {
        // External storage is used only when requested and mounted writable; otherwise the app
        // files dir is used.
        File baseDir = recreate && isExternalMounted() ? sVersionDirectory : sInternalDirectory;
        File file = new File(baseDir, folder);
        file = new File(file, StoragePaths.getSubDirName());
        // A blank subDir adds no level. Otherwise it is trimmed, e.g. " red " ends the path in
        // ".../red".
        if (subDir != null && subDir.trim().length() > 0) {
            subDir = subDir.trim();
            file = new File(file, subDir);
        }

        CacheUtils.ensureDirectory(file.getPath());
        return file;
    }

    /**
     * 返回下载的皮肤文件路径
     *
     * @param isExternal
     * @param subDir
     * @return
     */
    public static File getDownloadDir(boolean isExternal, String subDir) {
        return resolveDir("download", subDir, isExternal);
    }

    /**
     * 返回缓存文件路径
     *
     * @param isExternal
     * @param subDir
     * @return
     */
    public static File getCacheDir(boolean isExternal, String subDir) {
        return resolveDir(".cache", subDir, isExternal);
    }

    /**
     * True only for a writable mount; read-only media count as unavailable.
     */
    public static boolean isExternalMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
