/*
 * Empty interface with no methods, usable only as a type.
 */
package lornevia.theme;

public interface PlaybackListener{
}
