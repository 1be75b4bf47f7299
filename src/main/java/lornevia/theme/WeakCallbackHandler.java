/*
 * Handler whose handleMessage delivers only through a weakly referenced callback and does nothing
 * when the reference or its target is null; posted runnables still run through the normal Handler
 * dispatch.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakCallbackHandler extends Handler {

  private final WeakReference<Handler.Callback> callbackRef = null;

  @Override public void handleMessage(Message msg) {

    if (callbackRef != null) {
      Handler.Callback callback = callbackRef.get();
      if (callback != null) {
        callback.handleMessage(msg);
      }
    }
  }
}
