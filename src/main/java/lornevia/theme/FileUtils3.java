/*
 * Path-based file helpers: existence, modification time, whole-file write and read, delete and
 * directory creation. writeText and readText catch and log every exception and report failure only
 * as false or null. deleteFile and makeDirs discard the boolean results of their File calls.
 */
package lornevia.theme;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtils3 {

    public static boolean exists2(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns 0 for a missing file and also when the lookup throws, so 0 does not tell the two
     * apart.
     */
    public static long lastModified(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return file.lastModified();
            }
        } catch (Exception e) {
            Logger4.log(e);
        }
        return 0;
    }

    /**
     * 将字符串写入指定路径文件
     */
    public static boolean writeText(String path, String content) {
        // Overwrites the file using FileWriter's default charset; success turns true only after
        // write, flush and close have all completed.
        BufferedWriter bw = null;
        boolean success = false;
        try {
            bw = new BufferedWriter(new FileWriter(path, false));
            bw.write(content);
            bw.flush();
            bw.close();
            success = true;
        } catch (Exception e) {
            Logger4.log(e);
        } finally {
            try {
                if (bw != null)
                    bw.close();
            } catch (Exception e) {
                Logger4.log(e);
            }
        }
        return success;
    }

    /**
     * 读取指定文件中的字符串
     */
    public static String readText(String path) {
        // Lines are joined without separators, so "a\nb\n" reads as "ab". A missing file gives
        // null, and a read error also gives null rather than partial text, because result is set
        // only after the loop ends.
        BufferedReader reader = null;
        InputStreamReader isr = null;
        String result = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            StringBuilder sb = new StringBuilder("");
            isr = new InputStreamReader(new FileInputStream(file), "UTF8");
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            Logger4.log(e);
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                Logger4.log(e);
            }
        }

        return result;
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // A failed deletion or a missing file goes unreported.
        file.delete();
    }

    public static void makeDirs(String path) {
        File dirs = new File(path);
        // mkdirs also creates missing parent directories; failure is not reported.
        if (!dirs.exists())
            dirs.mkdirs();
    }
}
