/*
 * A singleton sentinel that SynchronizedLazy stores until its value has been computed.
 */
package lornevia.theme;

public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
