package lornevia.theme;

/**
 * The cache data entry
 */
public class CacheEntry {
    /**
     * The entry key
     */
    public String key;
    /**
     * Cached JSON data
     */
    public String data;
    /**
     * Timestamp of the entry; this class sets no unit or epoch.
     */
    public long timestamp;
}
