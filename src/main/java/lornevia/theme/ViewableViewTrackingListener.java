/*
 * Notified on the first attach of a ViewableRelativeLayout.
 */
package lornevia.theme;

public interface ViewableViewTrackingListener {

  public void onViewableTracked();
}
