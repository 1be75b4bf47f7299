/*
 * Groups two object pools, each built with 256, and a 32-entry ItemState array.
 */
package lornevia.theme;

public class PoolHolder {
    ObjectPool<ArrayRow> arrayRowPool = new BoundedPool<>(256);
    ObjectPool<ItemState> itemStatePool = new BoundedPool<>(256);
    ItemState[] slots = new ItemState[32];
}
