package lornevia.theme;

/**
 * Where an outer-ad card is shown; AdCardFactory picks the card for it.
 */
public enum AdPlacement {
    FULLSCREEN,
    POPUP,
    SPLASHFULLSCREEN,
    INTERSTITIAL,
    NOTIFICATION
}
