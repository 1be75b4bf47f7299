/*
 * Callback with a single no-argument method, run when an action happens.
 */
package lornevia.theme;

public interface ActionListener {
    public void onAction();
}
