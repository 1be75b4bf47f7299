/*
 * Lets a view take two double dimensions and report its current ScreenMode.
 */
package lornevia.theme;

public abstract interface ScreenSizeAware
{
	public abstract void setDimensions(double paramDouble1, double paramDouble2);

	public abstract ScreenMode getScreenMode();
}
