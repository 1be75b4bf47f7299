/*
 * An empty interface with no members that TypedMarker extends as a type tag.
 */
package lornevia.theme;

public interface Marker2 {

}
