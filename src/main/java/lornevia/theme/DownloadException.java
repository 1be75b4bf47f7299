/*
 * Checked exception that pairs a message, and optionally a cause, with an integer status held in
 * the public code field.
 */
package lornevia.theme;

class DownloadException extends Exception {
    private static final long serialVersionUID = -8528188079963768115L;

    public int code;

    public DownloadException(int status, String msg) {
        super(msg);
        code = status;
    }


    public DownloadException(int status, String msg, Throwable cause) {
        super(msg, cause);
        code = status;
    }
}
