package lornevia.theme;

/**
 * Debug Flags
 */
public final class DebugFlags {
    public static final Boolean DEBUG = false;
}
