package lornevia.theme;

/**
 * Settings of the ads cache service client, each with its default value.
 */
public class AdFlags {
    public static final Flag<Boolean> CACHE_CONNECT_ON_INIT = new Flag<Boolean>(false);
    public static final Flag<Boolean> CACHE_CONNECT_ON_STATE_CHANGE = new Flag<Boolean>(true);
    public static final Flag<Boolean> CACHE_AUTO_DISCONNECT = new Flag<Boolean>(true);
    public static final Flag<Long> CACHE_DISCONNECT_DELAY_MILLIS = new Flag<Long>(10000L);

    public static class Flag<T> {
        private final T value;

        Flag(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }
    }
}
