/*
 * Adds shown, hidden and release notices to the custom-event listener contract.
 */
package lornevia.theme;

import com.torrobex.sdk.CECustomEventListener;

public interface CardEventListener extends CECustomEventListener {
    public void onAdShown();
    public void onAdHidden();
    public void onAdRelease();
}
