/*
 * Callback contract with one method, invoked when an ad is clicked.
 */
package lornevia.theme;

public interface AdClickListener3 {
    public void onAdClicked();
}
