/*
 * Checked Throwable that carries the DownloadThread task passed at construction.
 */
package lornevia.theme;

class DownloadAbortException extends Throwable {

    final DownloadThread task;

    DownloadAbortException(DownloadThread task) {
        super();
        this.task = task;
    }
}
