package lornevia.theme;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One linear row of the solver: the sum of coefficient times variable, plus constantValue, is
 * zero. When the row defines a variable (variable), rows using that variable can have it replaced
 * by this row's terms.
 */
public class ArrayRow {
    final PoolHolder pools;
    ItemState variable;
    float constantValue;
    int strength;
    final Terms variables = new Terms();

    public ArrayRow(PoolHolder pools) {
        this.pools = pools;
    }

    void reset() {
        variable = null;
        constantValue = 0;
        strength = 0;
        variables.terms.clear();
    }

    /**
     * Adds variable with coefficient 1, counting one more use of it.
     */
    public void addItem(ItemState itemState) {
        variables.add(itemState, 1f);
        itemState.flags++;
    }

    /**
     * (endA - startA) / currentWeight = (endB - startB) / nextWeight, with both weights taken
     * relative to totalWeights; equal sizes when the weights are equal or the total is zero.
     */
    public ArrayRow applyRatio(float currentWeight, float totalWeights, float nextWeight,
            ItemState startA, ItemState endA, ItemState startB, ItemState endB) {
        constantValue = 0;
        if (totalWeights == 0 || currentWeight == nextWeight) {
            variables.add(startA, 1);
            variables.add(endA, -1);
            variables.add(endB, 1);
            variables.add(startB, -1);
        } else if (currentWeight == 0) {
            variables.add(startA, 1);
            variables.add(endA, -1);
        } else if (nextWeight == 0) {
            variables.add(startB, 1);
            variables.add(endB, -1);
        } else {
            float ratio = (currentWeight / totalWeights) / (nextWeight / totalWeights);
            variables.add(startA, 1);
            variables.add(endA, -1);
            variables.add(endB, ratio);
            variables.add(startB, -ratio);
        }
        return this;
    }

    /**
     * The variables of a row with their coefficients.
     */
    class Terms {
        final Map<ItemState, Float> terms = new LinkedHashMap<ItemState, Float>();

        void add(ItemState v, float value) {
            Float old = terms.get(v);
            float sum = (old == null ? 0 : old) + value;
            if (Math.abs(sum) < 0.001f) {
                terms.remove(v);
                v.removeListener(ArrayRow.this);
            } else {
                terms.put(v, sum);
                v.addListener(ArrayRow.this);
            }
        }

        /**
         * Replaces definition's variable in row by definition's terms.
         */
        void updateFromRow(ArrayRow row, ArrayRow definition, boolean removeFromDefinition) {
            Float c = terms.remove(definition.variable);
            if (c == null) {
                return;
            }
            row.constantValue += definition.constantValue * c;
            for (Map.Entry<ItemState, Float> term : definition.variables.terms.entrySet()) {
                add(term.getKey(), term.getValue() * c);
            }
            if (removeFromDefinition) {
                definition.variable.removeListener(row);
            }
        }
    }
}
