package lornevia.theme;

/**
 * Debug Flags
 */
public final class DebugFlags {
    public static final Boolean DEBUG = false;
    public static final boolean VERBOSE = false;
}
