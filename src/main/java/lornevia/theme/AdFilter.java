/*
 * Predicate deciding whether a candidate ad is accepted.
 */
package lornevia.theme;

public interface AdFilter {
    boolean accepts(AdData2 candidate);
}
