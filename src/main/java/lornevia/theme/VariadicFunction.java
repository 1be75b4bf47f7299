/*
 * A function that takes any number of Object arguments and returns a value of type R.
 */
package lornevia.theme;

public interface VariadicFunction<R> {

    R invoke(Object... args);
}
