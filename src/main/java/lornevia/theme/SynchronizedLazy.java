/*
 * Computes a value on the first getValue call and caches it, using double-checked locking on a
 * volatile field, with UninitializedValue as the marker for "not yet computed". Under the lock the
 * initializer runs at most once and is dropped afterward. On serialization the object is replaced
 * by a SerializedLazy that holds the computed value.
 */
package lornevia.theme;

import java.io.Serializable;

final class SynchronizedLazy<T> implements Lazy<T>, Serializable {

    private Function0<? extends T> initializer;
    /**
     * This field is volatile so that a thread reading a computed value outside the lock also sees
     * that value fully published.
     */
    private volatile Object cachedValue;
    private final Object lock;


    private SynchronizedLazy(Function0 initializer) {
        this.initializer = initializer;
        this.cachedValue = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    public SynchronizedLazy(Function0 initializer, byte marker) {
        this(initializer);
    }

    @Override
    public final T getValue() {
        Object current = this.cachedValue;
        Function0 initializerNN = null;
        if (current != UninitializedValue.INSTANCE) {
            return (T) current;
        } else {
            Object lockObject = this.lock;
            synchronized (lockObject) {
                // The check is repeated under the lock because another thread may have computed
                // the value while this one was waiting.
                if (this.cachedValue == UninitializedValue.INSTANCE) {
                    initializerNN = this.initializer;
                    if (initializerNN == null) {
                        Intrinsics.checkNotNull();
                    }

                    this.cachedValue = initializerNN.invoke();
                    this.initializer = (Function0) null;
                }

                Object value = this.cachedValue;
                return (T) value;
            }
        }
    }

    private final boolean isInitialized() {
        return this.cachedValue != UninitializedValue.INSTANCE;
    }

    @Override
    public final String toString() {
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    /**
     * Calls getValue first, so a lazy that was never read is computed and then written with its
     * value.
     */
    private final Object writeReplace() {
        return new SerializedLazy(this.getValue());
    }
}
