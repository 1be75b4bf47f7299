/*
 * Called once per tick message on the handler's looper, including the final tick.
 */
package lornevia.theme;

public interface TimerListener {
	public void onTick();
}
