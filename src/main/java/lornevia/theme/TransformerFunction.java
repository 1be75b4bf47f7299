/*
 * Combines Function1 and Function1Base and declares no members of its own.
 */
package lornevia.theme;

public interface TransformerFunction<T, R> extends Function1, Function1Base<T, R> {
}
