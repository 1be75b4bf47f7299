/*
 * Asked during a copy with bytes so far and total; false requests a stop.
 */
package lornevia.theme;

public interface CopyProgressCallback {
	boolean canContinue(int bytesRead, int totalBytes);
}
