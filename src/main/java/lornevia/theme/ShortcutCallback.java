/*
 * Result callback for shortcut requests: success after the broadcast is sent, failure otherwise.
 */
package lornevia.theme;

public interface ShortcutCallback {
  void onSuccess();

  void onFailure();
}
