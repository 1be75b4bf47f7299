/*
 * A Lazy that holds its value from construction onward; SynchronizedLazy.writeReplace serializes
 * itself as this type, and toString prints the value.
 */
package lornevia.theme;

import java.io.Serializable;

public final class SerializedLazy<T> implements Lazy<T>, Serializable {

    private final T value;

    public SerializedLazy(T value) {
        this.value = value;
    }

    @Override
    public final T getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.getValue());
    }
}
