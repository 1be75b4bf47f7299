package lornevia.theme;

/**
 * State slot of an ad view; the base view declares it and keeps it empty.
 */
public class AdViewState {
}
