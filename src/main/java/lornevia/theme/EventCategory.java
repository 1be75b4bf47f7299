/*
 * Categories a TrackingEvent2 is filed under, written into its JSON.
 */
package lornevia.theme;

public enum EventCategory {

    UNKNOWN,

    APP,

    AD,

    ADREQ,

    CUSTOM,

    NETWORK

}
