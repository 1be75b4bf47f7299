package lornevia.theme;

import java.util.Arrays;

/**
 * Solver item that keeps track of the rows referencing it.
 */
public class ItemState {
    private static int initCounter = 1;
    private static int instanceCounter = 1;
    private static int resetCounter = 1;
    private static int pendingCounter = 1;
    private static int flushCounter = 1;

    public float weight;

    /**
     * Current state of the item.
     */
    public int state = 0;

    private String label;
    public int index = -1;
    int lastIndex = -1;

    /**
     * The type of this item.
     */
    PowerLimitState type;

    float[] values = new float[7];

    ArrayRow listeners[] = new ArrayRow[8];
    int count = 0;

    public int flags = 0;

    /**
     * Constructor
     * @param type the type of the item
     * @param label not stored
     */
    public ItemState(PowerLimitState type, String label) {
        this.type = type;
    }

    static void bumpCounter() {
        instanceCounter++;
    }

    /**
     * Add a new ArrayRow to listen to priority changes.
     * @param row
     */
    public final void addListener(ArrayRow row) {
        for (int i = 0; i < count; i++) {
            if (listeners[i] == row) return;
        }
        if (count >= listeners.length) {
            listeners = Arrays.copyOf(listeners, listeners.length * 2);
        }
        listeners[count] = row;
        count++;
    }

    /**
     * Remove a ArrayRow from the listeners to priority changes.
     * @param row
     */
    public final void removeListener(ArrayRow row) {
        int count = this.count;
        for (int i = 0; i < count; i++) {
            if (listeners[i] == row) {
                for (int j = 0; j < count - i - 1; j++) {
                    listeners[i + j] = listeners[i + j + 1];
                }
                this.count--;
                return;
            }
        }
    }

    /**
     * Updates every listening row from the given row and clears the listeners.
     * @param bar the row to update from
     */
    public final void notifyListeners(ArrayRow bar) {
        int priority = this.count;
        for (int i = 0; i < priority; i++) {
            ArrayRow row = listeners[i];
            row.variables.updateFromRow(row, bar, false);
        }
        this.count = 0;
    }

    /**
     * Reset the item to its initial state.
     */
    public void reset() {
        this.label = null;
        this.type = PowerLimitState.UNKNOWN;
        this.state = 0;
        this.index = -1;
        this.lastIndex = -1;
        this.weight = 0;
        this.count = 0;
        this.flags = 0;
    }

    public void setType(PowerLimitState type, String label) {
        this.type = type;
    }

    /**
     * @return the label of this item
     */
    @Override
    public String toString() {
        return "" + label;
    }
}
