/*
 * Builds a String from bytes in a named charset, returns null for null bytes, and turns an unknown
 * charset name into an IllegalStateException.
 */
package lornevia.theme;

import java.io.UnsupportedEncodingException;

/** Utility methods to deal with raw data. */
public class Strings {

    /**
     * The exception is unchecked, so callers of newString do not have to handle
     * UnsupportedEncodingException.
     */
    private static IllegalStateException encodingError(final String encoding, final UnsupportedEncodingException e) {
        return new IllegalStateException(encoding + ": " + e);
    }

    public static String newString(final byte[] bytes, final String charset) {
        try {
            return bytes == null ? null : new String(bytes, charset);
        } catch (final UnsupportedEncodingException e) {
            throw encodingError(charset, e);
        }
    }

    public static String newStringUtf8(final byte[] bytes) {
        return newString(bytes, "UTF-8");
    }

}
