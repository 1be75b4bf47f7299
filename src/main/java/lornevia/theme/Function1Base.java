package lornevia.theme;

/**
 * Marks a function of one argument of type T giving R.
 */
public interface Function1Base<T, R> {
}
