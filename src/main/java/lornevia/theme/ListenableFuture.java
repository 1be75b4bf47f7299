/*
 * A Future that also accepts a Runnable to call when it completes.
 */
package lornevia.theme;

import java.util.concurrent.Future;

public interface ListenableFuture<A> extends Future<A> {
    void addListener(Runnable runnable);
}
