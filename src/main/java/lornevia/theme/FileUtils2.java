package lornevia.theme;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Where downloaded gifs and videos live (the app's files dir, one folder per type, the file named
 * by the url's MD5) and how much room there is.
 */
public class FileUtils2 {

    /** Null when the url is empty or the grid has no context yet. */
    public static String buildFilePath(String url, String type) {
        Context context = GridAdScheduler.getContext();
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "shell_dl_" + type);
        return new File(dir, HashUtils.md5(url)).getAbsolutePath();
    }

    /** Suffix of the temp file, so two downloaders of one url don't share it. */
    public static String tempSuffix(String fileName) {
        return TextUtils.isEmpty(fileName) ? "" : "_" + fileName;
    }

    public static long getInternalAvailableSize() {
        return GridAdScheduler.getContext().getFilesDir().getUsableSpace();
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSdCardAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
