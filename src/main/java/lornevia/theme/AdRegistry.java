/*
 * Binds a target object to an index and registers ads by zone id.
 */
package lornevia.theme;

public interface AdRegistry {
    void bind(Object target, int index);
    void register(String zoneId, AdData2 ad);
}
