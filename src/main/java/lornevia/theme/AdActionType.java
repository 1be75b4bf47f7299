package lornevia.theme;

/**
 * What a placement group's per-media-type action does; DISMISS closes the ad after its value in
 * milliseconds.
 */
public enum AdActionType {
    DISMISS
}
