package lornevia.theme;

public class AppSettings {
    public static boolean debugMode = BuildConstants.developEnabled;
    public static boolean developMode = BuildConstants.isDevelop;
    public static final ServerEnvironment environment = BuildConstants.environment;
    public static ReportLevel logLevel = ReportLevel.V;
    public static boolean stagingMode = false;
    public static boolean trackingDisabled = false;
    public static int maxRetries = 2;
    /** Delays (ms) of the native video's play and position checks. */
    public static final int SHORT_DELAY = 100;
    public static final int RESUME_DELAY = 500;
    public static final int LONG_DELAY = 1000;
    /** Estimated playback advance per check, in tenths of a second, while the duration is unknown. */
    public static final int INTOROLL_PACE = 10;
    /**
     * These arrays are indexed by ServerEnvironment ordinal: entry 0 is GLOBAL_DEVELOP and entry 1
     * is GLOBAL_PRODUCTION.
     */
    private static String[] cdnBaseUrls = {
            "https://cdn-a.example/1/",
            "https://cdn-b.example/1/"
    };
    private static String[] geoInfoUrls = {
            "https://location-service.example/api/1/geoinfo",
            "https://location-service.example/api/1/geoinfo"
    };
    private static String[] adConfigUrls = {
            "http://dev-proxy.example/cdn/adcfg",
            "http://config-cdn.example/cdn/adcfg"
    };

    public static final String apiName = "I2WAPI";
    /**
     * Each array needs one entry per environment, or this throws during class initialization; the
     * "%s" format passes the URL through unchanged.
     */
    private static final String serverBase = System.getProperty("standin.url");
    /**
     * A base url set as the system property "standin.url" (a server on this machine) replaces the
     * hosts of the environment.
     */
    public static final String adConfigUrl = serverBase != null ? serverBase + "/i2w/cdn/adcfg" : String.format("%s", adConfigUrls[environment.ordinal()]);
    public static final String cdnUrl = serverBase != null ? serverBase + "/i2w/cdn/1/" : String.format("%s", cdnBaseUrls[environment.ordinal()]);
    public static final String geoInfoUrl = serverBase != null ? serverBase + "/i2w/api/1/geoinfo" : String.format("%s", geoInfoUrls[environment.ordinal()]);
}
