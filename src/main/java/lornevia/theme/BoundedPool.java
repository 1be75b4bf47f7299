/*
 * Holds up to a fixed number of released instances in an array used as a stack. release and
 * releaseAll push onto the top, and acquire pops the most recently released instance, or returns
 * null when the pool is empty; size counts the occupied slots from index 0.
 */
package lornevia.theme;

//线程不安全
class BoundedPool<T> implements ObjectPool<T> {

    private final Object[] items;

    private int size;

    BoundedPool(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[size];
    }

    @Override
    public T acquire() {
        T result = null;
        if (size > 0) {
            int lastPooledIndex = size - 1;
            result = (T) items[lastPooledIndex];
            items[lastPooledIndex] = null;
            size--;
        }
        return result;
    }

    @Override
    public boolean release(T instance) {
        boolean added = false;

        if (size < items.length) {
            items[size] = instance;
            size++;
            added = true;
        }
        return added;
    }

    @Override
    public void releaseAll(T[] instances, int length) {
        // Clamps length to the array, so a length of 10 with a 4-entry array pushes only 4.
        int max = length > instances.length ? instances.length : length;
        for (int i = 0; i < max; i++) {
            T instance = instances[i];
            if (size < items.length) {
                items[size] = instance;
                size++;
            }
        }
    }
}
