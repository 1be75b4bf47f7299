package lornevia.theme;

/**
 * Exception class raised when MediaFile is not valid.
 */
public class MediaFileException extends Exception {

    /**
     * The error code to report with the failure, such as VIDEO_DURATION.
     */
    public final VastErrorCode errorCode;

    public MediaFileException(final String message, final VastErrorCode code) {
        super(message);
        this.errorCode = code;
    }
}
