/*
 * RelativeLayout that tracks its own attach state, window visibility and focus, and whether it
 * lies within the visible rows of an enclosing ListView. Window and view events go to an optional
 * ViewableViewListener, while the tracking listener fires only on the first attach. isInParent
 * combines the cached listViewFound flag with a fresh position check. Both visibility and focus
 * changes write windowVisible, so the latest of those events wins.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ViewableRelativeLayout extends RelativeLayout {

  /**
   * Set after the first attach, so later reattachments do not fire the tracking listener again.
   */
  private boolean attachNotified = false;

  private boolean windowVisible = false;

  private boolean attachedToWindow = false;

  private boolean listViewFound = false;

  private ViewableViewListener viewableListener = null;

  private ViewableViewTrackingListener trackingListener = null;

  /**
   * Marks that isInParent has run; while listViewFound is still false, later calls skip the tree
   * walk.
   */
  private boolean checkedOnce = false;

  /**
   * Time of the last staging log line, used to throttle logging.
   */
  private long lastLogTime = 0L;


  public ViewableRelativeLayout(Context context) {
    super(context);
  }

  public void setViewableViewListener(ViewableViewListener viewableListener) {
    this.viewableListener = viewableListener;
  }

  public void setViewableViewTrackingListener(ViewableViewTrackingListener viewableListener) {
    this.trackingListener = viewableListener;
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attachedToWindow = true;
    if (this.viewableListener != null) {
      this.viewableListener.onViewableAttached();
    }
    if (!listViewFound) {
      // Once a ListView is found the flag stays true, and later attaches skip the walk.
      listViewFound = findListView() != null;
    }
    if (!attachNotified) {
      if (trackingListener != null) {
        trackingListener.onViewableTracked();
      }
      attachNotified = true;
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attachedToWindow = false;
    if (this.viewableListener != null) {
      this.viewableListener.onViewableDetached();
    }
  }

  @Override public void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    this.windowVisible = (visibility == View.VISIBLE);
    if (this.viewableListener != null) {
      this.viewableListener.onWindowVisibilityChanged(visibility);
    }
    if (!listViewFound) {
      listViewFound = findListView() != null;
    }
  }

  @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Focus changes also overwrite windowVisible, so losing focus sets it false regardless of the
    // last visibility event.
    this.windowVisible = hasWindowFocus;
    if (this.viewableListener != null) {
      this.viewableListener.onWindowFocusChanged(hasWindowFocus);
    }
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (this.viewableListener != null) {
      this.viewableListener.onViewVisibilityChanged(changedView, visibility);
    }
  }

  public boolean isWindowVisible() {
    return this.windowVisible;
  }

  public boolean isAttachToWindow() {
    return attachedToWindow;
  }

  /**
   * True when the list position lies in the ListView's visible range, inclusive. For
   * example, position 5 with rows 3 to 8 visible gives true.
   */
  public boolean isInParent() {
    // Once checked and no ListView ancestor was found, the view counts as in parent
    if (!listViewFound && checkedOnce) {
      return true;
    }
    // Without a ListView ancestor the view is in parent on this first check too.
    boolean checkResult = true;
    checkedOnce = true;
    ListView parent = findListView();
    if (parent != null) {
      listViewFound = true;
      // Looked up on every check: the ListView may have reused this row for another position.
      int positionInList = parent.getPositionForView(this);
      // getPositionForView gives INVALID_POSITION (-1) when the view is not in the list. That is
      // below any first visible position, so the result is false. With rows 3 to 8 visible,
      // position 9 also gives false.
      checkResult =
          parent.getFirstVisiblePosition() <= positionInList && positionInList <= parent
              .getLastVisiblePosition();
      // Logs at most once per 1.5 seconds in staging mode; Math.abs keeps logging going if the
      // clock moves backwards.
      if (AppSettings.stagingMode && Math.abs(System.currentTimeMillis() - lastLogTime) > 1500) {
        lastLogTime = System.currentTimeMillis();
        Logger4.debug("isAttach = " + attachedToWindow + " isWindowVisible = " + windowVisible
            + " first = " + positionInList + " result " + checkResult);
      }
    }
    return checkResult;
  }

  private ListView findListView() {
    ListView listView = null;
    View child = this;
    // Walks up the parents until it meets a ListView, a null parent, or a parent that is not a
    // View, such as the window's root.
    while (true) {
      ViewParent parent = child.getParent();
      if (parent == null) {
        break;
      }
      if (parent instanceof ListView) {
        // This is the nearest ListView ancestor, not necessarily the direct parent of this layout.
        listView = (ListView) child.getParent();
        break;
      }
      if (parent instanceof View) {
        child = (View) parent;
      } else {
        break;
      }
    }
    return listView;
  }

}
