/*
 * Creates a SynchronizedLazy whose initializer runs once, on the first getValue call.
 */
package lornevia.theme;

public class LazyKt {

    public static final <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return new SynchronizedLazy<T>(initializer, (byte) 0);
    }
}
