/*
 * Declares an empty interface with no methods to implement.
 */
package lornevia.theme;

public interface DxClickListener {
}
