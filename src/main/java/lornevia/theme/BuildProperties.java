/*
 * Loads the system partition's build.prop into a Properties table and answers key lookups with a
 * fallback default. The only way to get an instance is create(). If the file can't be opened, the
 * IOException reaches the caller. A failure while loading is only logged, which leaves the table
 * empty or partly filled.
 */
package lornevia.theme;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {

    private final Properties properties;

    private BuildProperties() throws IOException {
        properties = new Properties();
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } catch (IOException e) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logException("BuildProperties", "Load BuildProperties Exception: ", e);
            }
        } finally {
            // Runs whether or not load failed, so the stream is always released.
            in.close();
        }
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public static BuildProperties create() throws IOException {
        return new BuildProperties();
    }
}
