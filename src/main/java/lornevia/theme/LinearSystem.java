package lornevia.theme;

import java.util.ArrayList;

/**
 * Collects the rows of the layout equations and inequalities, each with the strength it must be
 * kept at. Inequalities get a slack variable that must stay non-negative.
 */
public class LinearSystem {
    final PoolHolder pools = new PoolHolder();
    final ArrayList<ArrayRow> rows = new ArrayList<ArrayRow>();

    public ArrayRow createRow() {
        ArrayRow row = pools.arrayRowPool.acquire();
        if (row == null) {
            row = new ArrayRow(pools);
        } else {
            row.reset();
        }
        return row;
    }

    public void addRow(ArrayRow row) {
        rows.add(row);
    }

    private ItemState createSlack() {
        ItemState slack = pools.itemStatePool.acquire();
        if (slack == null) {
            slack = new ItemState(PowerLimitState.SLACK, null);
        } else {
            slack.reset();
            slack.setType(PowerLimitState.SLACK, null);
        }
        return slack;
    }

    private ArrayRow difference(ItemState a, ItemState b, int margin, int strength) {
        ArrayRow row = createRow();
        row.variables.add(a, 1);
        row.variables.add(b, -1);
        row.constantValue = -margin;
        row.strength = strength;
        return row;
    }

    /** a = b + margin */
    public void addEquality(ItemState a, ItemState b, int margin, int strength) {
        addRow(difference(a, b, margin, strength));
    }

    /** a >= b + margin */
    public void addGreaterThan(ItemState a, ItemState b, int margin, int strength) {
        ArrayRow row = difference(a, b, margin, strength);
        row.variables.add(createSlack(), -1);
        addRow(row);
    }

    /** a <= b + margin */
    public void addLowerThan(ItemState a, ItemState b, int margin, int strength) {
        ArrayRow row = difference(a, b, margin, strength);
        row.variables.add(createSlack(), 1);
        addRow(row);
    }

    /**
     * Places the gap a - b (less marginA) and the gap c - d (less marginB) in the ratio bias to
     * 1 - bias: (1 - bias) * (a - b - marginA) = bias * (c - d - marginB).
     */
    public void addCentering(ItemState a, ItemState b, int marginA, float bias, ItemState c,
            ItemState d, int marginB, int strength) {
        ArrayRow row = createRow();
        row.variables.add(a, 1 - bias);
        row.variables.add(b, bias - 1);
        row.variables.add(c, -bias);
        row.variables.add(d, bias);
        row.constantValue = -(1 - bias) * marginA + bias * marginB;
        row.strength = strength;
        addRow(row);
    }
}
