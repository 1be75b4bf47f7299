/*
 * Extends VariadicFunction directly and declares no members of its own.
 */
package lornevia.theme;

public interface Function2<R> extends VariadicFunction<R> {

}
