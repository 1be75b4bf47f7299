package lornevia.theme;

import java.util.Iterator;

/**
 * A sequence of values that can be walked with an iterator.
 */
public interface Sequence<T> {
    Iterator<T> iterator() throws Throwable;
}
