package lornevia.theme;

/**
 * An entry in the provider cache; dispose runs on timeout or when the provider closes.
 */
public interface CacheEntry2 {
	Object getValue();
	void dispose();
}
