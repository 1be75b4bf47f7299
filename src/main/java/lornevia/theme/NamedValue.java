/*
 * Base holder of a name and a long value; the value starts at 15000 until a subclass parser
 * overwrites it.
 */
package lornevia.theme;

public class NamedValue {
    protected String name;

    protected long value;

    public NamedValue() {
        name = null;
        value = 1000 * 15;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
