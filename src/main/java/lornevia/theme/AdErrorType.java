package lornevia.theme;

/**
 * Why an Avocarrot ad request failed.
 */
public enum AdErrorType {
    GENERIC,
    NETWORK,
    NO_FILL
}
