/*
 * Listener declaring six callbacks, one of them receiving a clicked item's ID.
 */
package lornevia.theme;

public interface StateListener {
  void onOpened();

  void onItemClicked(String clickedItemId);

  void onDismissed();

  void onRefreshed();

  void onLoaded();

  void onEmpty();
}
