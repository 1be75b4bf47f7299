/*
 * Maps T to R through transform; toFunction returns the mapping as a TransformerFunction.
 */
package lornevia.theme;

public interface Transformer2<T, R> extends Function2<R>, Function1Base<T, R> {

    R transform(T input);

    TransformerFunction<T, R> toFunction();
}
