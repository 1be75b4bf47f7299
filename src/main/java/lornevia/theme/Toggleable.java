/*
 * Per-tag switches for silencing, allowing and preloading.
 */
package lornevia.theme;

public interface Toggleable {

	public void setSilent(String tag, boolean silent);

	public void setAllowed(String tag, boolean allowed);

	public void setPreloading(String tag, boolean preloading);

}
