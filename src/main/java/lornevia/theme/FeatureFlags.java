/*
 * Compile-time constant flags, both false, for debug and trace behaviour.
 */
package lornevia.theme;

/**
 * Global feature flags.
 */
public class FeatureFlags {
    public static final boolean DEBUG = false;

    public static final boolean TRACE = false;
}
