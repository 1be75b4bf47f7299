/*
 * Receives the attach, detach, window visibility, window focus and view visibility events that
 * ViewableRelativeLayout forwards.
 */
package lornevia.theme;

import android.view.View;

public interface ViewableViewListener {

  public void onViewableAttached();
  public void onWindowVisibilityChanged(int visibility);
  public void onViewVisibilityChanged(View changedView, int visibility);
  public void onWindowFocusChanged(boolean hasWindowFocus);
  public void onViewableDetached();
}
