/*
 * A generic marker interface that extends Marker2 and declares no members of its own.
 */
package lornevia.theme;

public interface TypedMarker<T> extends Marker2 {
}
