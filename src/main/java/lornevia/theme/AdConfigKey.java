package lornevia.theme;

/**
 * Keys of the stored ad config (AdConfig2), each with the value used when the config lacks it.
 * Times are in milliseconds.
 */
public enum AdConfigKey {
    bufferMin("2"),
    clickRedirectionMap("false"),
    debug(null),
    latestRedirection("1000"),
    logger("ERROR"),
    loggerBatchTimeout("10000"),
    loggerReqTimeout("10000"),
    maxClicks("3"),
    minClickTrigger("1"),
    preloadVast("true"),
    trackerReqRetries("2"),
    trackerReqTimeout("10000"),
    vastLoadTimeout("10000"),
    visibilityMinTime("1000"),
    visibilityPercentage("50"),
    maxRedirections("5"),
    videoReqTimeout("30000");

    private final String defaultValue;

    AdConfigKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
