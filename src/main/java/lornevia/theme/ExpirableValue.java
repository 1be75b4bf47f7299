/*
 * Keyed value with a timestamp that can be reset and checked for expiry.
 */
package lornevia.theme;

public interface ExpirableValue {
    void reset();
    boolean isExpiredAt(long timestamp);
    long getTimestamp();
    String getKey();
}
