/*
 * A single-method callback that receives a clicked Android MenuItem and returns a boolean result.
 */
package lornevia.theme;

import android.view.MenuItem;

public interface MenuItemListener {

    boolean onMenuItemClick(MenuItem item);
}
