/*
 * A singleton with no state whose toString always returns the same fixed Unit name.
 */
package lornevia.theme;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
