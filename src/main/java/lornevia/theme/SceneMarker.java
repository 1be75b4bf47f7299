/*
 * Empty interface with no methods; SceneDataLoader implements it.
 */
package lornevia.theme;

interface SceneMarker {
}
