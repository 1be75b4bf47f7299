/*
 * An ArrayRow whose addItem, after the normal add, lowers the added item's flags by one.
 */
package lornevia.theme;

public class DecrementingAdapter extends ArrayRow {

    public DecrementingAdapter(PoolHolder poolHolder) {
        super(poolHolder);
    }

    @Override
    public void addItem(ItemState itemState) {
        super.addItem(itemState);
        itemState.flags--;
    }
}
