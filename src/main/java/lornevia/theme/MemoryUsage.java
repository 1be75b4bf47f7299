package lornevia.theme;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads system memory information from /proc/meminfo.
 */
public class MemoryUsage {

    /**
     * Gets the percentage of system memory usage
     * 
     * @return used memory in percent of total memory
     */
    public static int getUsagePercent() {
        int[] meminfo = readMemInfo();
        int usedMem = meminfo[1] - meminfo[0];
        // Float math avoids integer division, and the cast truncates. E.g. 1000000 kB free of
        // 4000000 kB gives 75. For {0, 0} the divisor becomes 1, giving 0.
        return (int) (1.0f * usedMem / (meminfo[1] > 0 ? meminfo[1] : 1) * 100);
    }

    /**
     * Reads current memory info from /proc/meminfo. 
     * 
     * @return free (including cached) and total memory size, or zeros on failure
     */
    public static int[] readMemInfo() {
        int mem = 0;
        int free = 0;
        int cached = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            // Lines of /proc/meminfo are formatted as "XXXXX Ykb\n"
            String line = "";
            int count = 0;
            while ((line = reader.readLine()) != null) {
                // MemTotal is overwritten, while MemFree and Cached add up; contains() matches any
                // line holding these words.
                if (line.contains("MemTotal")) {
                    count++;
                    mem = parseFirstInt(line, 0);
                } else if (line.contains("MemFree")) {
                    count++;
                    free += parseFirstInt(line, 0);
                } else if (line.contains("Cached")) {
                    count++;
                    cached += parseFirstInt(line, 0);
                }
                // The scan stops after three matched lines, so later matching lines are never
                // added.
                if (count == 3) {
                    break;
                }
            }
            // Either sum being zero is treated as failure and reported as zeros.
            if (free + cached > 0 && mem > 0) {
                return new int[] {
                    free + cached, mem
                };
            } else {
                // Totally failed to get right data from proc fs
                return new int[] {
                        0, 0
                };
            }
        } catch (Exception e) {
            // IOException, ...
        } finally {
            // reader is still null here if opening the file failed.
            closeQuietly(reader);
        }
        return new int[] {
                0, 0
        };
    }

    /**
     * Parses the first unsigned decimal integer from input string.
     * 
     * @param line
     *            line String
     * @param def
     *            default value
     * @return the parsed value, or def if the line has no digits
     */
    public static int parseFirstInt(String line, int def) {
        int value = def;
        int length = line.length();
        // Signs are ignored: "-12 kB" yields 12, "MemTotal: 3882352 kB" yields 3882352.
        for (int i = 0; i < length; i++) {
            char c = line.charAt(i);
            if (c >= '0' && c <= '9') {
                int j = i + 1;
                while (j < length) {
                    c = line.charAt(j);
                    if (c >= '0' && c <= '9') {
                        j++;
                    } else {
                        break;
                    }
                }
                String token = line.substring(i, j);
                // A digit run beyond int range throws NumberFormatException; readMemInfo catches
                // it and returns zeros.
                value = Integer.parseInt(token);
                break;
            }
        }
        return value;
    }

    /**
     * Closes the target object without throwing an exception
     * 
     * @param obj
     *            the target object to be closed
     */
    public static void closeQuietly(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                Logger.error("ShellScene", "Failed to close the target", e);
            }
        }
    }
}
