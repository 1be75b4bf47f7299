/*
 * Start and stop callbacks of HandlerWorker; onStop arrives on the main thread through message
 * 4096.
 */
package lornevia.theme;

public interface WorkerListener {
	public void onStart();
	public void onStop();
}
