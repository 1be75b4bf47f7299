package lornevia.theme;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the system build.prop file.
 */
public class BuildPropReader {

    /**
     * Filled once in the constructor; later lookups never re-read the file.
     */
    private final Properties props = new Properties();

    /**
     * Constructor
     * 
     * @throws IOException
     */
    private BuildPropReader() throws IOException {
        // Environment.getRootDirectory() is the system partition, so this reads the device's
        // build.prop.
        File prop = new File(Environment.getRootDirectory(), "build.prop");
        FileInputStream is = new FileInputStream(prop);
        try {
            props.load(is);
        } finally {
            is.close();
        }
    }

    /**
     * Gets the value for a given key.
     * 
     * @param key
     *            the key to look for in build.prop
     * @param def
     *            the default value if the property does not exist
     * @return the property value, or def if it does not exist
     */
    public String getProperty(String key, String def) {
        return props.getProperty(key, def);
    }

    /**
     * Reads build.prop.
     * 
     * @return the loaded build.prop
     * @throws IOException if the file cannot be read
     */
    public static BuildPropReader create() throws IOException {
        // Each call opens and parses the file again; read failures surface as IOException.
        return new BuildPropReader();
    }
}
