package lornevia.theme;

/**
 * Build settings of this library: a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int versionCode = 1;
}
