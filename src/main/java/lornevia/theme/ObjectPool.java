package lornevia.theme;

/**
 * A pool of reusable instances.
 */
interface ObjectPool<T> {
    T acquire();

    boolean release(T instance);

    void releaseAll(T[] instances, int length);
}
