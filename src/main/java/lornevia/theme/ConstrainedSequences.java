/*
 * Wraps a sequence so it can be iterated only once, returning an existing OnceSequence as it is
 * instead of wrapping it again.
 */
package lornevia.theme;

class ConstrainedSequences extends SequenceBase {

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        return sequence instanceof OnceSequence ? (Sequence<T>) sequence : (Sequence<T>) new OnceSequence<T>(sequence);
    }
}
