/*
 * Receives a delay in milliseconds and schedules the next strategy fetch after it.
 */
package lornevia.theme;

interface DelayCallback {
	void scheduleNext(long delay);
}
