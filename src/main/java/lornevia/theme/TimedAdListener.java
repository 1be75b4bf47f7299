/*
 * Callbacks for a timed element: start, per-tick updates carrying an int, stop and reset.
 */
package lornevia.theme;

public abstract interface TimedAdListener
{
	public abstract void onStart();

	public abstract void onTick(int paramInt);

	public abstract void onStop();

	public abstract void onReset();
}
