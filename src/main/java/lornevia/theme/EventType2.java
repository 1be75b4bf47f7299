package lornevia.theme;

import java.util.Locale;

/**
 * Events of an ad that triggers and trackers answer to. In the campaign's "triggers" json and in
 * tracking names an event is written in lower case ("first_quartile").
 */
public enum EventType2 {
    UNKNOWN,
    LOADED,
    VIEW_ATTACHED,
    IMPRESSION,
    VIEWABLE_IMPRESSION,
    CUSTOM_EVENT_IMPRESSION,
    VIDEO_VIEW,
    CLICK,
    CLICK_TRACKING,
    AD_MARKER_CLICK,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PROGRESS,
    PAUSE,
    RESUME,
    REWIND,
    REPLAY,
    MUTE,
    UNMUTE,
    SKIP,
    STOPPED,
    AD_ERROR,
    VAST_ERROR;

    /** Case-insensitive; an unknown or null name gives UNKNOWN. */
    public static EventType2 parse(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        try {
            return valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }

    public static String toLowerName(EventType2 event) {
        return event.name().toLowerCase(Locale.US);
    }
}
