/*
 * Fixes the build's server environment and derives from it the develop flags, a path suffix and a
 * version code.
 */
package lornevia.theme;

public class BuildConstants {

    private static String[] pathSuffixes = {
            "/CrystalExpressGlobal",
            "/CrystalExpressGlobal"
    };

    public static final ServerEnvironment environment = ServerEnvironment.GLOBAL_PRODUCTION;
    public static final boolean isDevelop = environment == ServerEnvironment.GLOBAL_DEVELOP;
    public static final boolean developEnabled = isDevelop;
    public static final String basePath = pathSuffixes[environment.ordinal()];

    public static final String apiTag = "I2WAPI";

    public static final int[] versionParts = {3, 47, 0, 0};

    /**
     * Packs the parts as decimal fields, so {3, 47, 0, 0} gives 30470000; the later parts must
     * stay below 1000, 100 and 100 to avoid overlap.
     */
    public static final int versionCode = versionParts[0] * 10000000 + versionParts[1] * 10000 + versionParts[2] * 100 + versionParts[3];
}
