package com.android.internal.util;

/**
 * Stand-in of Android's hidden com.android.internal.util.Predicate, which the platform dropped
 * after API 27 and Robolectric's SDK 35 lacks; Fresco 1.3.0's image pipeline filters its caches
 * with it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
