package lornevia.theme;

/**
 * Checks inserted where a value known to be non-null is used.
 */
public final class Intrinsics {

    private Intrinsics() {
    }

    /**
     * Called where a value that may not be null was found null.
     */
    public static void checkNotNull() {
        throw new NullPointerException();
    }
}
