/*
 * Enumerates ad event kinds: no event, an impression, or a click.
 */
package lornevia.theme;

public enum AdEventType {
    None, Impression, Click
}
