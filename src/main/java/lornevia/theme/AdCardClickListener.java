/*
 * Declares an empty listener interface; AdCardView keeps one in a private field through its
 * setter.
 */
package lornevia.theme;

public interface AdCardClickListener {
}
