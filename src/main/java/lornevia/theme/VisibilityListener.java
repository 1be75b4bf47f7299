/*
 * Single callback reporting a visibility change as a boolean flag.
 */
package lornevia.theme;

public interface VisibilityListener {
    public void onVisibilityChanged(boolean visibilityChanged);
}
