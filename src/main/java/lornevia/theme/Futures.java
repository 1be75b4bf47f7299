/*
 * Combines ListenableFuture instances without blocking the caller: transform maps one future's
 * value through a Transformer, and allAsList waits for every future in a list. Both return a
 * SettableFuture at once that listener code completes later, and an input that fails with an
 * ExecutionException cancels that result instead of setting it.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

@KeepAnnotation
public class Futures {

    public static <A, B> ListenableFuture<B> transform(
            final ListenableFuture<A> input, final Transformer<A, B> transformer) {
        final SettableFuture<B> result = new SettableFuture<B>();

        input.addListener(new Runnable() {
            @Override
            public void run() {
                // The transformer runs inside the listener, on whatever thread fires it; a
                // cancelled, interrupted or failed input cancels the result rather than setting
                // it.
                try {
                    result.set(transformer.apply(input.get()));
                } catch (CancellationException | InterruptedException | ExecutionException exception) {
                    result.cancel(true);
                }
            }
        });

        return result;
    }

    public static <V> ListenableFuture<List<V>> allAsList(List<ListenableFuture<V>> futures) {
        final SettableFuture<List<V>> result = new SettableFuture<List<V>>();
        final List<ListenableFuture<V>> futureList = futures;
        final int size = futures.size();
        // Shared by all listeners; incrementAndGet gives each call a distinct count, so with three
        // futures the listeners see 1, 2 and 3 in whatever order they finish, even when they fire
        // concurrently.
        final AtomicInteger counter = new AtomicInteger(0);

        for (ListenableFuture<V> future : futures) {
            future.addListener(new Runnable() {
                @Override
                public void run() {
                    // Only the listener of the last completed future collects the results.
                    if (counter.incrementAndGet() >= size) {
                        try {
                            result.set(collectResults(futureList));
                        } catch (ExecutionException | InterruptedException e) {
                            // On failure the result is cancelled, so waiters on it are released.
                            Logger2.e("Unable to convert list of futures to a future of list", e);
                            result.cancel(true);
                        }
                    }
                }
            });
        }

        return result;
    }

    /**
     * Blocks on each future in list order and leaves out null values, so the returned list can be
     * shorter than the input and its indices need not match it.
     */
    static <V> List<V> collectResults(List<ListenableFuture<V>> futures) throws InterruptedException, ExecutionException {
        List<V> results = new ArrayList<V>();
        for (ListenableFuture<V> future : futures) {
            V value = future.get();
            if (value != null) {
                results.add(value);
            }
        }
        return results;
    }
}
