/*
 * Callback contract receiving a launcher and an integer selection when an ad action fires.
 */
package lornevia.theme;

public interface AdActionListener {

    void onAction(GridAdLauncher launcher, int selection);

}
