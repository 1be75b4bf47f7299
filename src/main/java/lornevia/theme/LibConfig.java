package lornevia.theme;

/**
 * Global switches of the install-referrer library (IplLib), set from IplConfig by init2.
 */
public final class LibConfig {
    public static boolean debug;
    public static String env;
    public static boolean testMode;

    private LibConfig() {
    }

    /**
     * Misuse (a call before init, an invalid config) throws only in debug builds; otherwise the
     * call is dropped.
     */
    public static boolean isNoThrow() {
        return !debug;
    }
}
