/*
 * Maps a URI to a file named by its MD5 hash inside the download directory for the given
 * subdirectory; an empty or null URI gives null.
 */
package lornevia.theme;

import android.text.TextUtils;

import java.io.File;

public class DownloadPathResolver {

    /**
     * 生成完整的路径
     *
     * @param uri    文件路径地址
     * @param subDir 文件存放皮肤的名字
     * @return 返回本地文件路径
     */
    public static String resolvePath(String uri, String subDir) {
        String fileName = null;

        if (!TextUtils.isEmpty(uri)) {
            String md5URL = HashUtils.md5(uri);
            // Passing false selects the app files directory rather than external storage.
            File file = new File(StorageDirs.getDownloadDir(false, subDir), md5URL);
            fileName = file.getAbsolutePath();
        }

        return fileName;
    }

}
