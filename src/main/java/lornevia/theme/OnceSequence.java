package lornevia.theme;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A sequence that returns the values from the underlying sequence, constraining it to be iterated once.
 * If the resulting sequence is iterated more than once it throws an {@link IllegalStateException}.
 */
public final class OnceSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> ref;

    @Override
    public final Iterator<T> iterator() throws Throwable {
        // getAndSet takes the sequence atomically, so only one caller, even across threads, gets
        // an iterator.
        Sequence andSet = (Sequence)this.ref.getAndSet((Sequence)null);
        if (andSet == null) {
            // Every later call throws IllegalStateException.
            throw (Throwable)(new IllegalStateException("This sequence can be consumed only once."));
        } else {
            return andSet.iterator();
        }
    }

    public OnceSequence(Sequence<? extends T> sequence) {
        this.ref = new AtomicReference(sequence);
    }
}
