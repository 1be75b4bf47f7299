/*
 * Empty marker interface that declares no methods and carries no data.
 */
package lornevia.theme;

public interface Marker {
}
