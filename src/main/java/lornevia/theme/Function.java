/*
 * Declares no members of its own and keeps VariadicFunction's single invoke method.
 */
package lornevia.theme;

public interface Function<R> extends VariadicFunction<R> {
}
