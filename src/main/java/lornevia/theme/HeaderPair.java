/*
 * Serializable name/value pair built on android.util.Pair and used for request headers, with of()
 * as a shorthand constructor.
 */
package lornevia.theme;

import android.util.Pair;

import java.io.Serializable;

public class HeaderPair extends Pair<String, String> implements Serializable {
    private static final long serialVersionUID = 2451635085735555971L;

    public HeaderPair(String first, String second) {
        super(first, second);
    }

    public static HeaderPair of(String k, String v) {
        return new HeaderPair(k, v);
    }
}
