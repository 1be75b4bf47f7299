/*
 * Implements AdTag while declaring no members or behaviour of its own.
 */
package lornevia.theme;

public class EmptyAdCallbacks implements AdTag {
}
