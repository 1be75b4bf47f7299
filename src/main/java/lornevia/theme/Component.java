/*
 * Marker that every type served by a component provider must extend; getComponent returns null for
 * other classes.
 */
package lornevia.theme;

public interface Component {

}
