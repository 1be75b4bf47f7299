/*
 * Text file helpers by path: content matching, whole-file reads in a chosen charset, reads that
 * rejoin lines with a separator, writing or appending, and recursive deletion. readText logs
 * failures and returns whatever text was read so far. readJoined and the writers swallow
 * exceptions silently, and the writers report them only as false.
 */
package lornevia.theme;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

/**
 * 文本文件工具类
 */
public class TextFileUtils {

    /**
     * 检查文件内容是否匹配
     *
     * @param path 文件路径
     * @param text 内容
     */
    public static boolean matchesContent(String path, String text) {
        File file = new File(path);
        // A missing file never matches; an existing file matches a null text without being read.
        if (file == null || !file.exists()) {
            return false;
        }
        if (text == null)
            return true;
        // The comparison uses SdkStorage.readText, not this class's reader, so its reading rules
        // decide the match.
        String fileContent = SdkStorage.readText(path);
        return text.equals(fileContent);
    }

    /**
     * 读取指定文件中的字符串
     */
    public static String readText(String path) {
        return readText(path, "utf-8");
    }

    /**
     * Line breaks are dropped. A missing file gives null, but a mid-read failure returns the text
     * read so far, and an unsupported encoding gives an empty string.
     */
    public static String readText(String path, String encode) {
        BufferedReader reader = null;
        InputStreamReader isr = null;
        String result = null;
        StringBuilder sb = new StringBuilder("");
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            isr = new InputStreamReader(new FileInputStream(path), encode);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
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

        // 出错时返回已读取的部分
        result = sb.toString();
        return result;
    }

    /**
     * Every line, the last included, is followed by the joiner: lines "a" and "b" with "," give
     * "a,b,". A missing file gives null; errors are not logged, and the part read so far is
     * returned.
     */
    public static String readJoined(String path, String joiner, String encode) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder("");
        InputStreamReader isr = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            isr = new InputStreamReader(new FileInputStream(path), encode);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(joiner);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }

        return sb.toString();
    }

    /**
     * 将字符串写入指定路径文件
     */
    public static boolean writeText(String path, String content) {
        return writeText(path, content, false);
    }

    /**
     * 将字符串写入指定路径文件
     *
     * @param append 是否追加
     */
    public static boolean writeText(String path, String content, boolean append) {
        // Starts true and turns false on any exception while opening, writing, flushing or
        // closing; FileWriter uses the default charset.
        boolean success = true;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(path, append));
            bw.write(content);
            if (bw != null) {
                bw.flush();
                bw.close();
            }
        } catch (Exception e) {
            success = false;
        } finally {
            try {
                if (bw != null)
                    bw.close();
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * 删除文件夹及其子文件夹、子文件
     */
    public static void deleteRecursively(File file) {
        // Plain files and empty directories are deleted directly; otherwise children are removed
        // depth first before the directory itself. Results are not checked, so a directory still
        // holding an undeletable child remains.
        if (file == null || !file.exists()) {
            return;
        }
        File[] list = file.listFiles();
        if (list != null && list.length != 0) {
            for (File c : list) {
                if (c.isFile()) {
                    c.delete();
                } else {
                    deleteRecursively(c);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }
}
