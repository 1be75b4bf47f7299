/*
 * Supplies a value of type T through getValue, which may compute it on the first request.
 */
package lornevia.theme;

public interface Lazy<T> {

    T getValue();
}
