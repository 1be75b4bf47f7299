/*
 * A checked parse failure that carries the VastErrorCode to report for it.
 */
package lornevia.theme;

public class VastParseException extends Exception {

    public final VastErrorCode errorCode;

    public VastParseException(String message, VastErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
