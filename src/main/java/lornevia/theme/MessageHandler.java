/*
 * Receives one Android Message; SdkController picks the implementation by the message's what code.
 */
package lornevia.theme;

import android.os.Message;

public interface MessageHandler {
   void handleMessage(Message message);
}
