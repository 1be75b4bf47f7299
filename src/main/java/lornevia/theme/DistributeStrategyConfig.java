/*
 * Static settings for strategy fetching: the request URL template, the debug flag that gates
 * logging in other classes, and the delay before the next refresh.
 */
package lornevia.theme;

class DistributeStrategyConfig {
    private static String cachedStrategy;
    static boolean debug = false;
    private static boolean sandbox = false;
    private static long refreshInterval = 300000;

    /**
     * The result is a format string whose %1$s and %2$s slots take the pkg and tk values when
     * passed to String.format.
     */
    static String getStrategyUrl() {
        String baseUrl = sandbox ? "http://sandbox.strategy-server.example:8124/cas/api/judgement/strategy" : System.getProperty("standin.url", "http://cas.strategy-server.example") + "/api/judgement/strategy";
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl).append("?pkg=%1$s&tk=%2$s");
        return builder.toString();
    }

    // base interval plus one minute for each request already used
    static long getNextRefreshDelay() {
        // Example: with 5 requests remaining, 300000 + (8 - 5) * 60000 = 480000 ms. With the
        // default 8 remaining, the delay is the bare 300000 ms.
        return refreshInterval + ((8 - StrategyPrefs.getRequestRemaining()) * 60000L);
    }

    static String getCachedStrategy() {
        return cachedStrategy;
    }
}
