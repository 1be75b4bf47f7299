/*
 * Maps one input value to a result; used by Futures.transform.
 */
package lornevia.theme;

public interface Transformer<D, R> {
    R apply(D input);
}
