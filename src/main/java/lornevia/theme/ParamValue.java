/*
 * Holds a string value and a boolean flag set at construction; only the value has a getter.
 */
package lornevia.theme;

public final class ParamValue {
    ParamValue(String value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    private final String value;
    private final boolean flag;
    public String getValue() {
        return this.value;
    }
}
